/*
 * Treats every network type from NetworkUtil as connected except the values -1 and 5.
 */
package gs.template.common.network.util;

import gs.template.util.NetworkUtil;

public class NetworkChecker {

    private static boolean sNetworkCheckFlag = false;
    private static boolean sDebug            = false;

    public static boolean isNetworkConnected() {
        int networkType = NetworkUtil.getNetWorkType();
        return networkType != -1 && networkType != 5;
    }
}
