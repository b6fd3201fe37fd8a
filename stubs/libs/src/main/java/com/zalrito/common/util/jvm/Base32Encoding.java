// Stand-in for the maker's common library class of this name (not published): written from its callers in this project.
package com.zalrito.common.util.jvm;

/**
 * Base32 (RFC 4648 alphabet, upper case, no padding).
 */
public class Base32Encoding {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	public String encodeToString(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		int buffer = 0;
		int bits = 0;
		for (byte b : bytes) {
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5) {
				result.append(ALPHABET.charAt((buffer >> (bits - 5)) & 31));
				bits -= 5;
			}
		}
		if (bits > 0) {
			result.append(ALPHABET.charAt((buffer << (5 - bits)) & 31));
		}
		return result.toString();
	}
}
