package com.jb.alipay;

public class ListItemAdapter {

	/**
	 * The pay platform's public key, against which ResultVerifier checks a pay result's RSA
	 * signature. No platform key comes with the reader, so no signature verifies.
	 */
	public static final String PUBLIC_KEY = "";
}
