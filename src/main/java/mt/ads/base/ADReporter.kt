/*
 * Logs ad lifecycle events and, apart from the request start, sends each one to HiidoSDK as a
 * count event under event id "40000" with a label for each stage. Each method does nothing when id
 * is null. The events that are sent share a parameter map with key1 set to the id, key5 to the
 * platform and key6 to the unit id.
 */
package mt.ads.base

import com.yy.hiidostatis.api.HiidoSDK
import gs.template.util.toProperty

import tv.athena.klog.api.Logger

class ADReporter {

    companion object {

        private const val TAG = "ADReporter"

        fun reportRequestAD(id: Int?, platform: Int?, unitId: String?) {


            // A request start is only logged and sends no event.
            id?.let {
                Logger.d(TAG, "reportRequestAD $id")

            }

        }

        fun reportRequestCompleted(id: Int?, errorCode: String? = null, errorMsg: String? = null, platform: Int?, unitId: String?) {

            id?.let {
                Logger.d(TAG, "reportRequestCompleted $id")


                // The string templates turn a null platform or unitId into the text "null". For
                // example, id 3 with a null platform gives key5 = "null".
                val map: HashMap<String, String> = hashMapOf("key1" to "$id", "key5" to "$platform", "key6" to "$unitId")
                // key2 is a success flag: "1" when errorCode is null, otherwise "0" with the code
                // placed in key3.
                if (errorCode == null) {
                    map["key2"] = "1"
                } else {
                    map["key2"] = "0"
                    map["key3"] = errorCode
                }

                if (errorMsg != null) {
                    map["key4"] = errorMsg
                }

                report("40000", "0002", map)
            }
        }

        fun reportADShown(id: Int?, platform: Int?, unitId: String?) {

            id?.let {
                Logger.d(TAG, "reportADShown $id")

                val map: HashMap<String, String> = hashMapOf("key1" to "$id", "key5" to "$platform", "key6" to "$unitId")
                report("40000", "0003", map)
            }

        }

        fun reportADClicked(id: Int?, platform: Int?, unitId: String?) {
            id?.let {
                Logger.d(TAG, "reportADClicked $id")

                val map: HashMap<String, String> = hashMapOf("key1" to "$id", "key5" to "$platform", "key6" to "$unitId")
                report("40000", "0006", map)
            }
        }

        /**
         * A null or empty map uses the overload without properties, so no empty property set is
         * sent.
         */
        fun report(eid: String, label: String, params: Map<String, String>? = null) {
            if (params?.isNotEmpty() == true)
                HiidoSDK.instance().reportTimesEvent(0, eid, label, params.toProperty())
            else
                HiidoSDK.instance().reportTimesEvent(0, eid, label)
        }

    }

}
