/*
 * Maps an ad type, then a style type, to a style class registered through registerStyleClass, and
 * getStyle reflectively creates a new instance per call, returning null when either key is
 * unmapped.
 */
package mt.ads.base.style

import java.util.HashMap
import java.util.LinkedHashMap

class NativeAdStyleFactory {

    enum class NativeStyleType{
        BANNER, SMALL_TEMPLATE, MEDIUM_TEMPLATE, DIALOG
    }


    companion object {

        private const val TAG = "ADViewFactory"

        val styleClasses: MutableMap<Int, HashMap<Int, out Class<out INativeAdStyle>>> = LinkedHashMap()

        fun registerStyleClass(map: HashMap<Int, HashMap<Int, out Class<out INativeAdStyle>>>){
            // putAll replaces the entire inner map for an ad type already present; it does not
            // merge style entries.
            styleClasses.putAll(map)
        }

        fun getStyle(adType: Int, styleType:Int):INativeAdStyle?{

            val styleClass = styleClasses[adType]?.get(styleType)
            styleClass?:return null

            // Needs an accessible no-argument constructor, otherwise reflection throws.
            return styleClass.newInstance()

        }




    }
}
