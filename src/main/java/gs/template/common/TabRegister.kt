/*
 * Collects tab descriptors in registration order through a chained builder and wraps them in a
 * TabRegister. The built register holds the builder's own list, not a copy.
 */
package gs.template.common

import java.util.ArrayList

class TabRegister(val tabList: List<TabRegisterTab>?) {

    class TabRegisterTab(
            val clazz: Class<*>,
            val tabName: Int,
            val tabIcon: Int,
            val lazyInflate: Boolean
    )

    class TabRegisterBuilder {
        private val fragmentClassList: MutableList<TabRegisterTab>? = ArrayList<TabRegisterTab>()

        /**
         * Returns the same builder so calls can chain; duplicate tabs are kept.
         */
        fun registerTab(tab: TabRegisterTab): TabRegisterBuilder {
            fragmentClassList?.add(tab)

            return this
        }

        fun build(): TabRegister {
            return TabRegister(fragmentClassList)
        }
    }
}
