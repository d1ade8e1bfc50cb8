/*
 * Stand-in for the tablet flavour of the device security library (com.velraria.security), which
 * no registry serves: only the members the billing library calls. It signs as the phone flavour's
 * stand-in does, with the same key made on this machine.
 */
package com.velraria.security;

import android.content.Context;

import com.velraria.info.RecordInfo;
import com.velraria.security.mobile.MobileSecurity;

public class PadSecurity {
    public static RecordInfo createSidSignature(String appId, Context context, String imsi, String imei) {
        return MobileSecurity.createSidSignature(appId, context);
    }

    public static void resetCertificate(Context context) {
        MobileSecurity.resetCertificate(context);
    }

    public static void clear(Context context) {
        MobileSecurity.clear(context);
    }
}
