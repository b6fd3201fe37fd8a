// Stand-in for the maker's library class com.zalrito.common.jvm.util.CryptUtil (not published): written from its callers in this project.
package com.zalrito.common.jvm.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.CRC32;

/**
 * Checksums with the JDK: MD5 as lower-case hex of a text (UTF-8) or of a file's bytes, CRC-32 of
 * a text.
 */
public class CryptUtil {
	public static long crc32(String input) {
		CRC32 crc = new CRC32();
		crc.update(input.getBytes(StandardCharsets.UTF_8));
		return crc.getValue();
	}

	/**
	 * The MD5 of the file's content; null if the file cannot be read.
	 */
	public static String md5(File file) {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[65536];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			return HexFormat.of().formatHex(digest.digest());
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5")
					.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
