/*
 * Fingerprints a package's signing certificates as MD5 hex strings and compares or joins them.
 * hasSigningHash validates its inputs, fetches the list from getSigningHashes and matches it
 * against one expected hash; joinSignatures turns such a list into one comma-separated string.
 */
package com.bytedance.sdk.open.aweme.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SignatureUtils {

    public static boolean hasSigningHash(
            Context context,
            String callerPkg,
            String signingHash) {
        // The context check belongs here because getSigningHashes calls
        // context.getPackageManager() without checking context first.
        if (TextUtils.isEmpty(callerPkg) || TextUtils.isEmpty(signingHash) || context == null) {
            return false;
        }

        List<String> hashes = getSigningHashes(context, callerPkg);
        if (hashes != null && hashes.size() > 0) {
            for (String hash : hashes) {
                // The comparison ignores case, so an uppercase expected hash still matches the
                // lowercase output of md5Hex.
                if (signingHash.equalsIgnoreCase(hash)) {
                    return true;
                }
            }
        }
        return false;
    }

    // MD5 hex of each signing certificate of the package, or null if unavailable.
    public static List<String> getSigningHashes(Context context, String callerPkg) {
        if (TextUtils.isEmpty(callerPkg)) {
            return null;
        }

        PackageInfo pi;
        try {
            pi = context.getPackageManager()
                    .getPackageInfo(callerPkg, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // One entry per certificate in array order; an entry is null if md5Hex failed for that
        // certificate.
        List<String> retValue = new ArrayList<>();
        Signature[] signatures = pi.signatures;
        if (signatures != null) {
            for (Signature signature : signatures) {
                retValue.add(Md5Utils.md5Hex(signature.toByteArray()));
            }
            return retValue;
        }

        return null;
    }

    /**
     * Returns null for a null or empty list; otherwise entries are joined with commas and no
     * spaces, so ["ab", "cd"] gives "ab,cd" and a null entry appears as "null".
     */
    public static String joinSignatures(List<String> signatures) {
        if (signatures == null || signatures.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < signatures.size(); i++) {
            if (i != 0) {
                builder.append(",");
            }

            String signature = signatures.get(i);
            builder.append(signature);
        }

        return builder.toString();
    }

}
