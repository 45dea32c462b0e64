/*
 * Supplies OkHttp with host resolution done by the system resolver, passing each result to
 * reportData. A name that looks like a literal IPv4 address skips that path, and so does any
 * lookup that returned nothing; both go straight to a plain system lookup.
 */
package gs.template.webview

import okhttp3.Dns
import tv.athena.klog.api.Logger
import java.net.InetAddress

class BaseDns : Dns {
    override fun lookup(hostname: String?): List<InetAddress> {
        // hostname must be non-null, or the !! throws NullPointerException.
        if (isNotIP(hostname!!)) {
            val startLookupTime = System.currentTimeMillis()
            val addressList: MutableList<InetAddress> = ArrayList()

            // This host goes through lookupDownload, which also resolves via getIpsByHost.
            if (hostname == "activity.app.example") {
                addressList.addAll(lookupDownload(hostname))
            } else {
                addressList.addAll(getIpsByHost(hostname))
            }

            if (addressList.isNotEmpty()) {
                Logger.i(
                    "BaseDns",
                    "[HTTP] lookup host cost:" + (System.currentTimeMillis() - startLookupTime)
                            + "ms addresses:" + addressList
                )
                return addressList
            }
        } else {
            Logger.i("BaseDns", "No need use GSLB dns !")
        }

        // Reached for IP literals and for names whose lookup came back empty.
        return Dns.SYSTEM.lookup(hostname)
    }

    private fun lookupDownload(hostname: String): java.util.ArrayList<InetAddress> {
        val addresses = java.util.ArrayList<InetAddress>()
        addresses += getIpsByHost(hostname)
        return addresses
    }

    private fun getIpsByHost(hostname: String): List<InetAddress> {
        val ipAddress = Dns.SYSTEM.lookup(hostname)
        reportData("gslb://$hostname", "type:0,$ipAddress")
        return ipAddress
    }

    private fun isNotIP(address: String): Boolean {
        if (address.length < 7 || address.length > 15 || "" == address) {
            return true
        }
        // anything other than digits and dots is treated as a host name
        for (i in 0 until address.length) {
            if (address[i] != '.' && !Character.isDigit(address[i])) {
                return true
            }
        }
        return false
    }

    private fun reportData(url: String, info: String) {
        // nothing is reported
    }

    companion object {
        private const val TAG: String = "BaseDns"
    }
}
