/*
 * Checks a license for the current app and, when it passes, may store it for reuse. verifyAuth
 * runs fixed steps in order: byte decoding, a native transform, XML parsing, an identity match
 * against SdkConfig, a signature check and an expiry check. It returns 241 when decoding or
 * parsing throws, 242 when parsing yields null or a check fails, and 104 when all steps pass. A
 * parse that throws and each failing check after it remove any stored license for this app before
 * returning.
 */
package app.auth;

import app.auth2.LicenseDbStore;
import app.license.LicenseException;
import app.license.LicenseManager;
import app.license.NativeIdentify;
import app.license.SignatureVerifier;
import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AuthValidator {
	private final static String TAG = AuthValidator.class.getSimpleName();

	public static int verifyAuth(String orgAuthContent,String paykeyCert,String paycode)
	{
		AuthDocument doc;
		String authXml = orgAuthContent;
		LicenseDbStore store = new LicenseDbStore();
		String key=SdkConfig.getTrustUrl();
		// The app id and trust URL joined by "&" form the second argument of the native call
		// below.
		String keytemp=SdkConfig.getAppId()+"&"+key;
		byte[] srcdata;
		try {
			srcdata = LicenseManager.decryptBytes(authXml);
		} catch (Exception e1) {
			BillingLog.error(TAG, "base64 decrypt license file failure");
			// This early exit leaves the store untouched.
			return 241;
		}
		byte[] tempdata=NativeIdentify.a(srcdata, new String(keytemp));//解密授权文件
		// When null, authXml keeps the original content and parsing continues with it.
		if (tempdata == null) {// 解密失败
			BillingLog.error(TAG, "Base64 decrypt license file failure,auth file is null,code=241");
		}
		else{
			// Restores the root tags that extractAuthXml strips.
			authXml = "<MM_User_Authorization>"+ new String(tempdata)+"</MM_User_Authorization>";
			BillingLog.debug(TAG, "after ndk decode: " +authXml);
		}

		try {
			BillingLog.debug(TAG, authXml);
			doc = AuthParser.parseAuthBytes(authXml.getBytes(), "utf-8");
			if (null == doc) {
				return 242;
			}

		} catch (Exception e) {
			BillingLog.errorWithException(TAG, "parsed auth xml file failed!", e);
			store.removeAuth(SdkConfig.getAppId(), SdkConfig.getAppSignature(), SdkConfig.getTrustUrl());
			return 241;
		}

		// All three of the parsed payCode, appUid and imsi must equal the configured signature,
		// app id and trust URL.
		Boolean isAuthMatched = SdkConfig.getAppSignature().equals(doc.payCode) && SdkConfig.getAppId().equals(doc.appUid)
				&& SdkConfig.getTrustUrl().equals(doc.imsi);

		if (isAuthMatched == false) {
			store.removeAuth(SdkConfig.getAppId(), SdkConfig.getAppSignature(), SdkConfig.getTrustUrl());
			BillingLog.error(TAG, "Auth validate failed! paycode or appid or imsi error,code=242");
			return 242;
		}

		// The signature is checked against the wrapped XML text, not against the parsed document.
		if (verifySignature(authXml,paykeyCert) == false)
		{
			store.removeAuth(SdkConfig.getAppId(), SdkConfig.getAppSignature(), SdkConfig.getTrustUrl());
			BillingLog.error(TAG, "Auth validate failed! verify auth failed,code=242");
			return 242;
		}


		long authExpireTime = doc.notAfterTime;
		long currentSysTime = Calendar.getInstance().getTimeInMillis();
		// A current time equal to notAfterTime still counts as valid; only a strictly later time
		// counts as expired.
		boolean authHasExpired = currentSysTime > authExpireTime;
		logTimestamp(authExpireTime);
		logTimestamp(currentSysTime);

		if (authHasExpired == true) {

			store.removeAuth(SdkConfig.getAppId(), SdkConfig.getAppSignature(),
					SdkConfig.getTrustUrl());
			BillingLog.error(TAG, "Auth validate failed! auth has expired,code=242");
			return 242;
		}

		// The license is cached only when its validity window is longer than 10000 ms; for
		// example, notBeforeTime 0 with notAfterTime 5000 gives 5000, which is not cached.
		boolean enableCache = (doc.notAfterTime - doc.notBeforeTime) > 10000L;
		logTimestamp(doc.notAfterTime);
		logTimestamp(doc.notBeforeTime);

		// Saving also requires the SDK to be ready, and the stored content is the original input,
		// not the decoded XML.
		boolean saveAuth = SdkConfig.isSdkReady() && enableCache;
		if (saveAuth) {
			store.saveAuth(SdkConfig.getAppId(), SdkConfig.getAppSignature(),
					orgAuthContent, doc.notBeforeTime, doc.notAfterTime,
					paycode,SdkConfig.getTrustUrl());
		}
		return 104;
	}

	
	/**
	 * The input must hold both root tags; if either is missing, substring throws.
	 */
	public static String extractAuthXml(String authXml) {
		String newAuthXml = authXml.substring(authXml.indexOf("<MM_User_Authorization>") + "<MM_User_Authorization>".length(),
				authXml.indexOf("</MM_User_Authorization>"));
		BillingLog.debug(TAG, "before ndk decode: " +newAuthXml);
		return newAuthXml;
	}

	
	public static void logTimestamp(long timestamp) {
		Calendar timer = new GregorianCalendar();
		timer.setTimeInMillis(timestamp);
		DateFormat f = new SimpleDateFormat();

		String tmp = f.format(timer.getTime());
		BillingLog.debug(TAG, "timer: " + tmp);
	}

	/**
	 * Returns true only when SignatureVerifier reports 0 for the Signature_content fragment
	 * against the SignatureValue text under the given certificate. A missing opening tag, or any
	 * exception from the verifier, gives false.
	 */
	public static boolean verifySignature(String authXmlContent, String paykeyCert)
	{
		// 从身份验证返回的XML文档中，摘取前面和SIGNATURE相关的片段
		BillingLog.debug(AuthValidator.class.getSimpleName(), "verificationAuthSign certificate is: " + paykeyCert);
		String signContent = "";
		int startIndex = authXmlContent.indexOf("<Signature_content>");
		int endIndex = authXmlContent.indexOf("</Signature_content>")
				+ "</Signature_content>".length();

		if (startIndex < 0) {
			return false;
		}
		// The signed content keeps its own Signature_content tags.
		signContent = authXmlContent.substring(startIndex, endIndex);
		BillingLog.debug(AuthValidator.class.getSimpleName(), "verificationAuthSign signContent is: " + signContent);
		int startIndex2 = authXmlContent.indexOf("<SignatureValue>");
		if (startIndex2 < 0) {
			return false;
		}
		// The signature value excludes its tags and is passed to the verifier as raw bytes.
		String signValue = authXmlContent.substring(
				startIndex2 + "<SignatureValue>".length(),
				authXmlContent.indexOf("</SignatureValue>"));
		BillingLog.debug(AuthValidator.class.getSimpleName(), "verificationAuthSign signValue is: " + signValue);
		int result = -1;
		try {
			result = SignatureVerifier.verifySignature(259, paykeyCert.getBytes(),
					signContent.getBytes(), signValue.getBytes());
		} catch (LicenseException e) {
			BillingLog.errorWithException(TAG, "verify failed", e);
			return false;
		} catch (Exception e1) {
			BillingLog.error(TAG, "base64 decrypt license file failure");
			return false;
		}
		BillingLog.debug(AuthValidator.class.getSimpleName(), "verificationAuthSign verifyWithCert result is: " + result);

                return (result==0);
	}
}
