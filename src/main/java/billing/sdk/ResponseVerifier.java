/*
 * Accepts a response only when NativeIdentify.a, given the MsgType-to-RespMd5 text, its RespMd5
 * value and the app key, returns 0.
 */
package billing.sdk;

import app.license.NativeIdentify;

public class ResponseVerifier {
	public static Boolean verifyResponse(String result)
	{
		int len = "</RespMd5>".length();
		int posType = result.indexOf("<RespMd5>");
		int endType = result.indexOf("</RespMd5>");
		String typeResto = result.substring(result.indexOf("<MsgType>"),posType);
		// posType+len-1 is posType+9, just past "<RespMd5>"; a missing tag throws
		// StringIndexOutOfBoundsException.
		String md5sign =  result.substring(posType+len-1, endType);//使用MsgType到RespMd5的字符串
		int retval = NativeIdentify.a(typeResto.getBytes(), md5sign.getBytes(),SdkConfig.getAppKey().getBytes());
		if (retval != 0)
			return false;
		return true;
	}
}
