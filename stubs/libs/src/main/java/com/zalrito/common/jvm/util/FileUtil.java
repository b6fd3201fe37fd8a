// Stand-in for the maker's library class com.zalrito.common.jvm.util.FileUtil (not published): written from its callers in this project.
package com.zalrito.common.jvm.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * File helpers on java.nio.file.
 */
public class FileUtil {
	public static boolean copyFile(File source, File destination, boolean useChecksum)
			throws IOException {
		return copyFile(source, destination, useChecksum, true);
	}

	/**
	 * Copies the file (creating the destination's folder); whether it was copied. An existing
	 * destination is kept (false) unless overwriteIfExists. With useChecksum the copy's MD5 must
	 * equal the source's, else IOException.
	 */
	public static boolean copyFile(File source, File destination, boolean useChecksum,
			boolean overwriteIfExists) throws IOException {
		if (destination.exists() && !overwriteIfExists) {
			return false;
		}
		if (destination.getParentFile() != null) {
			destination.getParentFile().mkdirs();
		}
		Files.copy(source.toPath(), destination.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		if (useChecksum && !CryptUtil.md5(source).equals(CryptUtil.md5(destination))) {
			throw new IOException("Checksum mismatch copying " + source + " to " + destination);
		}
		return true;
	}

	/**
	 * Deletes the folder and everything in it; false if anything remains.
	 */
	public static boolean deleteDirectory(File directory) {
		if (!directory.exists()) {
			return true;
		}
		try (Stream<java.nio.file.Path> paths = Files.walk(directory.toPath())) {
			paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
					.forEach(File::delete);
		} catch (IOException e) {
			return false;
		}
		return !directory.exists();
	}

	/**
	 * The file's text (UTF-8); a read failure is thrown as UncheckedIOException.
	 */
	public static String readTextFile(File file) {
		try {
			return Files.readString(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public static String readTextFile(String path) {
		return readTextFile(new File(path));
	}

	/**
	 * Renames the file within its folder; an existing file of the new name is replaced when
	 * overwrite. False if the rename fails.
	 */
	public static boolean renameFile(File file, String newName, boolean overwrite) {
		File target = new File(file.getParentFile(), newName);
		try {
			if (overwrite) {
				Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.move(file.toPath(), target.toPath());
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes the text (UTF-8), creating the folder; a failure is thrown as UncheckedIOException.
	 */
	public static void writeTextFile(String text, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}
}
