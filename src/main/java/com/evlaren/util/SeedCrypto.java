/*
 * Base64 encoding with NO_WRAP, so the output has no line breaks.
 */
package com.evlaren.util;

import android.util.Base64;

public class SeedCrypto {

	public static byte[] encodeBase64(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
