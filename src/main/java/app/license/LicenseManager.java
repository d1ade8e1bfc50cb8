/*
 * Wraps NativeIdentify native calls, passing in the app id, app key and context from SdkConfig and
 * an ABI name found in the installed APK. After four of the wrappers it stores NativeIdentify.b()
 * in lastStatus, which getStatus returns, so the status always belongs to the latest such call.
 * findNativeAbi reads the device ABI properties through reflection on android.os.SystemProperties
 * and checks which one has libraries under lib/ in the APK.
 */
package app.license;

import android.content.ContextWrapper;
import billing.sdk.SdkConfig;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 鉴权.
 */
public class LicenseManager {

    /**
     * Holds the value read from NativeIdentify.b() after the latest wrapped call; it starts at 0.
     */
    private static int lastStatus = 0;
    public static Boolean enabled = Boolean.valueOf(true);

    /**
     * Wraps the native String result in a new String. If findNativeAbi throws IOException, null is
     * returned and lastStatus keeps its previous value.
     */
    public static String decryptData(String inMsg) {
        String out = null;
        try {
            out = new String(NativeIdentify.a(
                    SdkConfig.getAppId(), findNativeAbi(),
                    SdkConfig.getAppKey(), inMsg));
            lastStatus = NativeIdentify.b();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * On IOException from findNativeAbi the native call is skipped and lastStatus is left
     * unchanged.
     */
    public static void saveLicenseFile() {
        try {
            NativeIdentify.a(SdkConfig.getContext(),
                    findNativeAbi());
            lastStatus = NativeIdentify.b();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void storeLicense(String license, String policy) {
        NativeIdentify.a(license,
                SdkConfig.getAppId(), policy);
        lastStatus = NativeIdentify.b();
    }

    public static String readLicenseInfo() {
        String tmpLicense = NativeIdentify.a();
        lastStatus = NativeIdentify.b();
        return tmpLicense;
    }

    /**
     * Reads an Android system property by reflection and returns the value or def; it returns null
     * when the class or method cannot be found, and also when the invocation fails.
     */
    private static String getSystemProperty(String key, String def) {
        Method sysPropsGet = null;
        try {
            Class<?> systemProperties = Class
                    .forName("android.os.SystemProperties");
            sysPropsGet = systemProperties.getMethod("get", new Class[]{
                    String.class, String.class});
        } catch (SecurityException se) {
            se.printStackTrace();
            return null;
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
            return null;
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            return null;
        }
        String value = null;

        if (sysPropsGet != null) {
            try {
                value = (String) sysPropsGet.invoke(null, new Object[]{key,
                        def});
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (InvocationTargetException ite) {
                ite.printStackTrace();
            }
        }
        return value;
    }

    /**
     * A null native result is turned into an exception and rethrown unchecked through sneakyThrow,
     * so callers never receive null.
     */
    public static byte[] decryptBytes(String in) {
        try {
            byte[] bytes_out = NativeIdentify.a(in);
            if (bytes_out == null) {
                throw new Exception("base64 decrypt data failed!");
            }
            return bytes_out;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static int getStatus() {
        return lastStatus;
    }

    // returns the device ABI whose native libraries are packaged in the APK
    private static String findNativeAbi() throws IOException {
        // ro.product.cpu.abi is the primary ABI and ro.product.cpu.abi2 the secondary one; with no
        // primary value the APK is not opened and null is returned.
        String system_abi = getSystemProperty("ro.product.cpu.abi", null);
        String system_abi2 = getSystemProperty("ro.product.cpu.abi2", null);
        System.currentTimeMillis();
        if (system_abi != null) {
            ContextWrapper cw = (ContextWrapper) SdkConfig.getContext();
            String apk_name = cw.getPackageCodePath();
            ZipFile zipFile = new ZipFile(apk_name);
            boolean gotv7a = false;
            // A match on the primary ABI returns at once, while a secondary match is only
            // remembered, so the secondary wins only when the primary has no entries. For example,
            // with abi armeabi-v7a, abi2 armeabi and only lib/armeabi/ in the APK, the result is
            // armeabi.
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                if (zipEntry.getName().startsWith("lib/" + system_abi + "/")) {
                    System.currentTimeMillis();
                    zipFile.close();
                    return system_abi;
                }
                if (zipEntry.getName().startsWith("lib/" + system_abi2 + "/")) {
                    gotv7a = true;
                }
            }
            zipFile.close();
            if (gotv7a) {
                return system_abi2;
            }
            return null;
        }
        return null;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
