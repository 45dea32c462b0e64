/*
 * Sends counted events through the HiidoSDK singleton and measures elapsed intervals. Every report
 * ends in reportTimesEvent with 0L as the first argument. The vararg and timing methods build a
 * string map and pass it to the map overload, which converts it with toProperty. For interval
 * timing, startCountTime must be called before reportTimeInterval with the same eid and label,
 * because the start timestamp is kept in countMap.
 */
package gs.template.util

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import gs.template.util.log.MLog

/**
 *
 * Description : 统计上报
 */
object HiidoReporter {

 /**
  * Start times in epoch milliseconds, keyed by getTimeKey; an entry lives from startCountTime
  * until one of the interval methods removes it.
  */
 private var countMap = mutableMapOf<String, Long>()

 fun report(eid: String, label: String, map: Map<String, String>?=null) {
  // A null or empty map takes the call without a Property, so the vararg overload with no args
  // reports no parameters.
  if(!map.isNullOrEmpty()) {
   HiidoSDK.instance().reportTimesEvent(0L, eid, label, map.toProperty())
   MLog.debug("HiidoReporter", "report:$eid $label $map")
  }else{
   HiidoSDK.instance().reportTimesEvent(0L, eid, label)
   MLog.debug("HiidoReporter", "report:$eid $label")
  }
 }

 fun report(eid: String, label: String, vararg args: String) {
  val map = mutableMapOf<String, String>()
  if (args.isNotEmpty()) {
   for (i in args.indices) {
    // Keys are positional from one: args "a", "b" become key1=a, key2=b.
    map["key${i + 1}"] = args[i]
   }
  }
  report(eid, label, map)
 }

 fun report(eid: String, label: String, property: Property){
  HiidoSDK.instance().reportTimesEvent(0L, eid, label, property)
  MLog.debug("HiidoReporter", "report:$eid $label ${property.getHiidoString()}")
 }

 /**
  * 开始计时，统计区间耗时
  * @param eid 事件ID
  * @param label 标签
  */
 fun startCountTime(eid: String, label: String) {
  // Calling again before reporting overwrites the earlier start time.
  countMap[getTimeKey(eid, label)] = System.currentTimeMillis()
  MLog.debug("HiidoReporter", "startCountTime:$eid $label")
 }

 /**
  * Eid and label are joined by a hyphen, so eid "a-b" with label "c" and eid "a" with label "b-c"
  * share the key "a-b-c".
  */
 private fun getTimeKey(eid: String, label: String) = "$eid-$label"

 /**
  * 停止计时，统计区间耗时
  * @param eid 事件ID
  * @param label 标签
  * @param timeKey 耗时信息在上报参数中的键
  * @param map 其他个性标签
  * @return 返回计时的结果,单位毫秒
  */
 fun reportTimeInterval(eid: String, label: String, timeKey: String, map: Map<String, String>?=null):Long {
  // A missing start time is read as 0, which selects the not-started branch below.
  val startTime = if (countMap[getTimeKey(eid, label)] != null) {
   countMap[getTimeKey(eid, label)]!!
  } else {
   0L
  }
  // Without a start, only an info log is written, nothing is reported and 0 is returned.
  if (startTime != 0L) {
   val work: MutableMap<String, String> = map?.toMutableMap() ?: mutableMapOf()
   countMap.remove(getTimeKey(eid, label))
   val result =  System.currentTimeMillis() - startTime
   // Elapsed milliseconds replace any same-named caller entry; for example, a start of 1000 and a
   // current time of 1250 give timeKey=250.
   work[timeKey] = result.toString()
   report(eid, label, work)
   return result
  } else {
   MLog.info("HiidoReporter","time interval 0, should invoke startCountTime(String, String) first")
  }
  return 0
 }

 /**
  * 停止计时并上报，未开始计时时耗时按0上报
  */
 fun reportTimeIntervalForce(eid: String, label: String, timeKey: String, map: Map<String, String>?=null):Long{
  val startTime = if (countMap[getTimeKey(eid, label)] != null) {
   countMap[getTimeKey(eid, label)]!!
  } else {
   0L
  }
  // Unlike reportTimeInterval, this always clears the key and reports, sending 0 when no start was
  // recorded.
  val work: MutableMap<String, String> = map?.toMutableMap() ?: mutableMapOf()
  countMap.remove(getTimeKey(eid, label))
  var result = 0L
  if (startTime > 0) {
   result = System.currentTimeMillis() - startTime
  }
  work[timeKey] = result.toString()
  report(eid, label, work)
  return result
 }

}
