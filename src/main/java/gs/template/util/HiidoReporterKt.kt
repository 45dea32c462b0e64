/*
 * Extension helpers that turn a string map into a Hiido Property and render a Property's values
 * for debug logs.
 */
@file:JvmName("HiidoReporterKt")

package gs.template.util

import com.yy.hiidostatis.defs.obj.Property
import tv.athena.util.AppGlobals

private const val TAG = "HiidoReporter"

internal fun Map<String, String>.toProperty(): Property {
 val property = Property()
 for ((k, v) in this){
  property.putString(k, v)
 }
 return property
}

internal fun Property.getHiidoString() = if(AppGlobals.isDebug) {
 // Debug builds read the private mParams field by reflection and join its values with commas;
 // other builds get an empty string.
 Property::class.java.getDeclaredField("mParams").apply {
  isAccessible = true
 }.get(this).let { it as Map<*, *> }.values.joinToString(",") { it.toString() }
}else{ "" }
