/*
 * Verifies an RSA signature over raw data with the public key taken from an X.509 certificate.
 * verifySignature checks its inputs, passes key and sign through LicenseManager.decryptBytes when
 * stripBase64Whitespace accepts them, picks an algorithm from a digest id, and delegates to
 * verifyWithAlgorithm, which returns 0 for a valid signature and 1 otherwise.
 */
package app.license;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureVerifier {

    /**
     * Returns verifyWithAlgorithm's 0 or 1. A null argument throws LicenseException -2147483641
     * and an unsupported digest id throws -2147483643, both rethrown unchecked by sneakyThrow.
     * Digest ids 257, 258 and 259 select MD2, MD5 and SHA-1 with RSA.
     */
    public static int verifySignature(int digestOID, byte[] key, byte[] in,
                                      byte[] sign) throws LicenseException {
        try {
            int rc = 1;

            if (key == null) {
                throw new LicenseException(-2147483641,
                        "Verify failed! Key cann't be null!");
            }

            if (in == null) {
                throw new LicenseException(-2147483641,
                        "Verify failed! The data to be signed cann't be null!");
            }

            if (sign == null) {
                throw new LicenseException(-2147483641,
                        "Verify failed! The signed data cann't be null!");
            }

            byte[] keyDecode = key;
            // Bytes made only of base64 characters, spaces, CR, LF and '-' are cleaned and
            // decoded, while any other bytes are used as the raw certificate; the same test is
            // applied to sign, but the data in is never decoded.
            byte[] in_base64decode = stripBase64Whitespace(key);
            if (in_base64decode != null) {
                keyDecode = LicenseManager.decryptBytes(new String(
                        in_base64decode));
            }

            byte[] signBase64Decode = sign;
            in_base64decode = stripBase64Whitespace(sign);
            if (in_base64decode != null) {
                signBase64Decode = LicenseManager
                        .decryptBytes(new String(in_base64decode));
            }

            String provider = "";
            if (digestOID == 257) {
                provider = "MD2WITHRSA";
            } else if (digestOID == 258) {
                provider = "MD5WITHRSA";
            } else if (digestOID == 259) {
                provider = "SHA1WITHRSA";
            } else {
                throw new LicenseException(-2147483643,
                        "Don't Support Your Algorithms");
            }

            rc = verifyWithAlgorithm(provider, keyDecode, in, signBase64Decode);

            return rc;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Every failure, from certificate parsing to an unknown algorithm or a malformed signature, is
     * swallowed and returned as 1, the same value as a mismatch.
     */
    public static int verifyWithAlgorithm(String algorithm, byte[] key,
                                          byte[] in, byte[] sign) {
        try {
            PublicKey pubKey = parsePublicKey(key);

            Signature sig = Signature.getInstance(algorithm);
            sig.initVerify(pubKey);
            sig.update(in);
            return sig.verify(sign) ? 0 : 1;
        } catch (Throwable ex) {
        }
        return 1;
    }

    /**
     * Returns null if any byte is outside the allowed set, and otherwise the input with spaces, CR
     * and LF removed; '-' is allowed and kept. For example, "QUJD\r\n" becomes "QUJD", and an
     * empty array yields an empty array.
     */
    public static byte[] stripBase64Whitespace(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/+= \r\n-";
            if (CHARS.indexOf(data[i]) == -1) {
                return null;
            }
        }
        StringBuffer buffer = new StringBuffer(data.length);
        String str = new String(data);
        for (int i = 0; i < str.length(); i++) {
            if ((str.charAt(i) != ' ') && (str.charAt(i) != '\r')
                    && (str.charAt(i) != '\n')) {
                buffer.append(str.charAt(i));
            }
        }
        return buffer.toString().getBytes();
    }

    /**
     * The key bytes must hold a whole X.509 certificate, not a bare public key; otherwise
     * generateCertificate throws CertificateException.
     */
    private static PublicKey parsePublicKey(byte[] key)
            throws CertificateException {
        ByteArrayInputStream bis = new ByteArrayInputStream(key);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        X509Certificate pubKeyCert = (X509Certificate) factory
                .generateCertificate(bis);
        return pubKeyCert.getPublicKey();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
