/*
 * Holds only a private package-name prefix constant in its companion object.
 */
package com.duowan.kinds

class KindSyringeService {
    companion object {
        private const val PACKAGE = "com.duowan.mobile.kinds."
    }
}
