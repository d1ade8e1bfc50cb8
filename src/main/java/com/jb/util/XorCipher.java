package com.jb.util;

/**
 * XORs byte arrays with a single byte or with every byte of a key in turn.
 */
public class XorCipher {
	public static byte[] xor(byte[] message, byte key) {
		byte[] temp = new byte[message.length];
		for (int i = 0; i < message.length; i++) {
			temp[i] = (byte) (message[i] ^ key);
		}
		return temp;
	}

	/**
	 * Returns null when the bytes cannot be produced, for example when msg is null.
	 */
	public static byte[] xorString(byte[] data, String msg) {
		byte[] bts = null;
		try {
			bts = xor(data, msg.getBytes("utf-8"));
		} catch (Exception e) {
		}
		return bts;
	}

	/**
	 * Applies each key byte in turn, so the result equals XOR with all key bytes combined: {0x0F,
	 * 0xF0} acts like 0xFF. An empty key returns the message array itself.
	 */
	public static byte[] xor(byte[] message, byte[] key) {
		byte[] temp = message;
		for (int i = 0; i < key.length; i++) {
			temp = xor(temp, key[i]);
		}
		return temp;
	}

	public static byte[] xorStringSafe(byte[] data, String msg) {
		byte[] bts = null;
		try {
			bts = xor(data, msg.getBytes("utf-8"));
		} catch (Exception e) {

		}
		return bts;
	}
}
