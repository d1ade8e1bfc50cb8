package com.jb.util;

import java.nio.charset.StandardCharsets;

/**
 * The store sends each control's JSON as UTF-8; the controls read their bytes with the platform
 * charset, so this turns the wire bytes into that charset.
 */
public class ByteDecoder {

	public static byte[] decode(byte[] data) {
		return new String(data, StandardCharsets.UTF_8).getBytes();
	}
}
