/*
 * Stand-in for the phone flavour of the device security library (com.velraria.security.mobile),
 * which no registry serves: only the members the billing library calls. It signs with a key pair
 * made on this machine for this process and digests with the JDK; it holds no key that the billing
 * server would trust, so what it signs is never accepted as a real device's.
 */
package com.velraria.security.mobile;

import android.content.Context;

import com.velraria.info.RecordInfo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;

public class MobileSecurity {
    private static KeyPair deviceKey;

    /**
     * Signs the app id and the time with the device key: the label holds "appId:time:signature",
     * the size holds the result code (0 signed, 1 failed).
     */
    public static synchronized RecordInfo createSidSignature(String appId, Context context) {
        RecordInfo record = new RecordInfo();
        try {
            if (deviceKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(256);
                deviceKey = generator.generateKeyPair();
            }
            String signed = appId + ":" + System.currentTimeMillis() / 1000;
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(deviceKey.getPrivate());
            signature.update(signed.getBytes(StandardCharsets.UTF_8));
            record.setLabel(signed + ":" + Base64.getEncoder().encodeToString(signature.sign()));
        } catch (GeneralSecurityException e) {
            record.setSize(1);
            record.setRemark(e.toString());
        }
        return record;
    }

    /** Drops the device key; the next signature makes a new one. */
    public static synchronized void resetCertificate(Context context) {
        deviceKey = null;
    }

    public static void clear(Context context) {
        resetCertificate(context);
    }

    /** The MD5 digest of the text, Base64-encoded. */
    public static String decodeLicense(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
