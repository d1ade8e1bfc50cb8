/*
 * Declares the native entry points of the identifyapp library, which the static initializer loads
 * the first time the class is used. decodeLicenseFile runs a license through
 * MobileSecurity.decodeLicense and then LicenseManager.decryptBytes, and returns null with a
 * warning if either step throws an Exception.
 */
package app.license;

import billing.sdk.BillingLog;
import com.velraria.security.mobile.MobileSecurity;

public class NativeIdentify {
    static {
        try {
            System.loadLibrary("identifyapp");
        } catch (Exception e) {
            BillingLog.debug("IdentifyApp", "loadLibrary faile" + e.getMessage());
        }
    }

    public static native int a(byte[] data, byte[] key, byte[] sign);

    public static native String a();

    public static native String a(String key, String data);

    public static native String a(String appId, String classs,
                                  String key, String data);

    public static native String a(byte[] data);

    public static native boolean a(Object context, String classs);

    public static native synchronized boolean a(String classs,
                                                String appId, String key);

    /**
     * Synchronized on the class, like the three-String native overload, so the two never run at
     * the same time.
     */
    public static synchronized byte[] decodeLicenseFile(String inLicense) {
        byte[] bytes = null;
        try {
            bytes = LicenseManager.decryptBytes(MobileSecurity
                    .decodeLicense(inLicense));
        } catch (Exception e) {
            BillingLog.warn("IdentifyApp",
                    "base64 decrypt license file failure");
        }
        return bytes;
    }

    public static native byte[] a(String data);

    public static native byte[] a(byte[] data, String key);

    public static native int b();

    public static native String b(String appId, String classs,
                                  String key, String startDate);
}
