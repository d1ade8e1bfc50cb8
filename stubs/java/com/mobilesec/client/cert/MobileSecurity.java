/*
 * Stand-in for the device certificate client (com.mobilesec.client.cert), which no registry
 * serves: only the members the billing library calls. There is no certificate authority to apply
 * to, so this device never holds a certificate and every application is refused.
 */
package com.mobilesec.client.cert;

import android.content.Context;

import org.apache.http.HttpHost;

public class MobileSecurity {
    /** The outcome of an application: 0 issued, anything else refused. */
    public static class Result {
        private final int resultCode;

        Result(int resultCode) {
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return resultCode;
        }
    }

    /** 0 when the device holds a certificate; this one never does. */
    public static int getCertState() {
        return 1;
    }

    /** Refused with 1: no authority issues certificates here. */
    public static Result requestCert(String appId, HttpHost proxy) {
        return new Result(1);
    }

    /** There is no certificate to drop. */
    public static void resetCert(Context context) {
    }
}
