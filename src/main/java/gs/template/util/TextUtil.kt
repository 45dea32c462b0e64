/*
 * Inserts line breaks so that lines stay within a character limit, first splitting the text into
 * tokens and then packing them greedily.
 */
package gs.template.util

class TextUtil {

 companion object {

  /**
   * @param originString 原始字符串
   * @param maxCharPerLine 单行最大字符数
   * */
  fun autoWordWrap(originString: String, maxCharPerLine: Int): String {
   if (maxCharPerLine <= 0) return originString
   val sb = StringBuilder()
   val words = mutableListOf<String>()
   //先拆分
   for (i in originString.indices){
    val ch  = originString[i]
    when{
     // 遇到分隔符（标点），直接作为一个独立单词
     " ,，.。\n".indexOf(ch) > -1->{
      words.add("$ch")
      if(ch == '\n') words.add("")
     }
     //其他字符追加到上一个词
     words.isNotEmpty()->{
      words[words.lastIndex] += "$ch"
     }
     // 单独的词
     else->{
      words.add("$ch")
     }
    }
   }
   var length = 0
   //再拼接
   for (word in words){
    // Tokens are never split; with a limit of 3, "ab cd" packs "ab" and the space to length 3, so
    // a break goes before "cd".
    if(length + word.length > maxCharPerLine)  {
     //换行后，直接追加
     sb.append("\n")
     length = 0
    }
    // After a newline token, the count restarts at that token's length of 1.
    if(word.indexOf("\n")>-1) length = 0
    sb.append(word)
    length+=word.length
   }
   // Only one trailing break is dropped.
   return sb.toString().removeSuffix("\n")
  }

 }
}
