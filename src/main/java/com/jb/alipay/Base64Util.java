package com.jb.alipay;

import java.util.Base64;

/** Base64 of keys and signatures; line breaks in the text are ignored on decoding. */
public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
