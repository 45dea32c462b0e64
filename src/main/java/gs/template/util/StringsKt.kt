/*
 * String helpers that append query parameters to URLs and test text against a link pattern.
 */
@file:JvmName("StringsKt")

package gs.template.util

/**
 * 网址添加参数
 */
fun String.addQueryParams(key: String, value: String): String {
 // The separator depends on an existing "?": "a?x=1" with k, v gives "a?x=1&k=v", while "a" gives
 // "a?k=v"; keys and values are appended unencoded.
 return if(this.contains("?")){
  this + String.format("&%s=%s", key, value)
 }else{
  this + String.format("?%s=%s", key, value)
 }
}

infix fun String.addQueryParams(params: Map<String, String>): String {
 val sb = StringBuilder(this)
 // An empty map still appends the separator, so "a" becomes "a?".
 sb.append(if(this.contains("?")) "&" else "?")
 var first = true
 for (entry in params){
  if (!first) sb.append("&")
  first = false
  sb.append(entry.key)
  sb.append("=")
  sb.append(entry.value)
 }
 return sb.toString()
}

/**
 * 判断是否是网址
 */
fun String.isLink(): Boolean {
	val regex = "[-a-zA-Z0-9@:%_+.~#?&//=]{2,256}\\.[a-z]{2,4}\\b([-a-zA-Z0-9@:%_+.~#?&//=]*)?"
	return regex.toRegex().matches(this)
}
