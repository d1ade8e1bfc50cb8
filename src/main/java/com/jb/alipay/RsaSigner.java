/*
 * Signs and verifies text with RSA over SHA-1, taking keys and signatures as Base64 strings.
 * Signing uses a PKCS#8 private key and verifying uses an X.509 public key, and both hash the
 * content as UTF-8 bytes.
 */
package com.jb.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaSigner
{
  public static String sign(String content, String privateKey)
  {
    String signature;
    try
    {
      PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64Util.decode(privateKey));
      PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
      Signature signer = Signature.getInstance("SHA1WithRSA");
      signer.initSign(key);
      signer.update(content.getBytes("utf-8"));
      signature = Base64Util.encode(signer.sign());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Any failure, such as a malformed key or an unknown algorithm, yields null instead of an
      // exception, so callers must check for null.
      signature = null;
    }
    return signature;
  }
  
  public static boolean verify(String content, String sign, String publicKey)
  {
    boolean verified;
    try
    {
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      byte[] keyBytes = Base64Util.decode(publicKey);
      PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
      Signature verifier = Signature.getInstance("SHA1WithRSA");
      verifier.initVerify(key);
      verifier.update(content.getBytes("utf-8"));
      verified = verifier.verify(Base64Util.decode(sign));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Errors count as a failed check, so a bad key or an undecodable signature returns false
      // just like a wrong signature.
      verified = false;
    }
    return verified;
  }
}
