/*
 * Remembers which share platforms the user picked most recently and orders share targets by that
 * history. The order is saved as a comma-joined list of PlatformDef ordinals in CompatPref under
 * the TAG key. The first public call loads it once into historyOrderList. Each update moves a
 * platform to the front and saves at once. Before the list is used, reads push platforms whose app
 * is not installed to the end.
 */
package gs.template.util.share

import android.content.pm.PackageManager
import gs.template.util.BasicConfig
import gs.template.util.pref.CompatPref
import tv.athena.klog.api.Logger

object ShareAccessHistory {

    /**
     * Set by getHistory so the stored order is read from preferences only once per process; clear
     * leaves it set.
     */
    private var sInited: Boolean = false
    private const val TAG = "ShareAccessHistory"

    val PKG_NAME_FACEBOOK = "com.facebook.katana"
    val PKG_NAME_INSTAGRAM = "com.instagram.android"
    val PKG_NAME_WHATSAPP = "com.whatsapp"
    val PKG_NAME_MESSENGER = "com.facebook.orca"


    private var historyOrderList: MutableList<PlatformDef> = mutableListOf()
    private val defaultOrderList: MutableList<PlatformDef> = mutableListOf()
    private val mapPackageList: MutableMap<PlatformDef, String> = mutableMapOf()

    init {
        defaultOrderList.add(PlatformDef.WhatsApp)
        defaultOrderList.add(PlatformDef.Facebook)
        defaultOrderList.add(PlatformDef.Instagram)
        defaultOrderList.add(PlatformDef.Messanger)

        mapPackageList[PlatformDef.WhatsApp] = PKG_NAME_WHATSAPP
        mapPackageList[PlatformDef.Facebook] = PKG_NAME_FACEBOOK
        mapPackageList[PlatformDef.Instagram] = PKG_NAME_INSTAGRAM
        mapPackageList[PlatformDef.Messanger] = PKG_NAME_MESSENGER
    }

    fun updateHistory(platform: PlatformDef) {
        Logger.i(TAG, "updateHistory share order $platform")
        if (!sInited) {
            // Copies the loaded list so later edits never change defaultOrderList.
            historyOrderList = getHistory().toMutableList()
        }

        if (historyOrderList.contains(platform)) {
            historyOrderList.remove(platform)
        }
        // Most recent comes first: updating with Facebook on [WhatsApp, Facebook, Instagram] gives
        // [Facebook, WhatsApp, Instagram].
        historyOrderList.add(0, platform)
        saveHistory()
    }

    private fun saveHistory() {
        // Stored by ordinal, so reordering the PlatformDef constants changes what saved values
        // mean.
        CompatPref.instance().put(TAG, historyOrderList.map { it.ordinal }.joinToString(","))
    }

    private fun getHistory(): List<PlatformDef> {
        sInited = true
        val str = CompatPref.instance().get(TAG)
        // Only a missing value gives the default order. An empty stored string splits to one blank
        // entry, which maps to None and is filtered out, so the result is an empty list.
        val shareList = str?.split(",") ?: listOf()
        if (shareList.isEmpty()) {
            return defaultOrderList
        }
        // Unparseable entries become -1 and unknown ordinals become None; both are dropped.
        val resList = shareList.map {
            try {
                it.toInt()
            } catch (e: NumberFormatException) {
                -1
            }
        }.map {
            when (it) {
                PlatformDef.Instagram.ordinal -> PlatformDef.Instagram
                PlatformDef.Facebook.ordinal -> PlatformDef.Facebook
                PlatformDef.WhatsApp.ordinal -> PlatformDef.WhatsApp
                PlatformDef.Messanger.ordinal -> PlatformDef.Messanger
                else -> PlatformDef.None
            }
        }.filter {
            it != PlatformDef.None
        }
        return resList
    }

    fun getHistoryList(): List<PlatformDef> {
        if (!sInited) {
            historyOrderList = getHistory().toMutableList()
        }
        reOrderList(historyOrderList)
        return historyOrderList.toList()
    }

    fun getOrderList(originList: List<PlatformDef>): List<PlatformDef> {
        if (!sInited) {
            historyOrderList = getHistory().toMutableList()
        }
        reOrderList(historyOrderList)
        // History order comes first, then the rest of originList in its own order. For example,
        // history [Instagram, WhatsApp] with origin [Facebook, WhatsApp, Instagram] gives
        // [Instagram, WhatsApp, Facebook].
        val orderedList = historyOrderList.filter {
            originList.contains(it)
        }
        val unOrderedList = originList.filter {
            !orderedList.contains(it)
        }
        return orderedList.plus(unOrderedList)
    }

    fun clear() {
        CompatPref.instance().remove(TAG)
        historyOrderList.clear()
    }

    /**
     * Moves platforms whose package is not installed to the end and keeps their relative order.
     * For example, [Facebook, WhatsApp, Instagram] with WhatsApp missing becomes [Facebook,
     * Instagram, WhatsApp]. This changes historyOrderList in place.
     */
    private fun reOrderList(list: MutableList<PlatformDef>) {
        if (list.isEmpty()) {
            return
        }
        val unInstalledList: MutableList<PlatformDef> = mutableListOf()
        list.forEach {
            val pkgName = mapPackageList[it] ?: ""
            if (!appInstalled(pkgName, 0)) {
                unInstalledList.add(it)
            }
        }
        if (unInstalledList.isNotEmpty()) {
            list.removeAll(unInstalledList)
            list.addAll(unInstalledList)
        }
    }

    fun appInstalled(pkgName: String, flag: Int): Boolean {
        return try {
            val context = BasicConfig.getInstance().appContext
            val packageInfo = context.packageManager.getPackageInfo(pkgName, flag)
            packageInfo != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
