// Stand-in for the maker's library class com.zalrito.common.jvm.util.ZipUtil (not published): written from its callers in this project.
package com.zalrito.common.jvm.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives with java.util.zip. The boolean methods return false (nothing thrown) when the
 * archive cannot be written or read.
 */
public class ZipUtil {
	/**
	 * True if every name is an entry (file, or top folder of entries) of the archive.
	 */
	public static boolean confirmContents(String zipPath, List<String> names) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			List<String> entries = Collections.list(zip.entries()).stream()
					.map(ZipEntry::getName).toList();
			return names.stream().allMatch(name -> entries.stream()
					.anyMatch(e -> e.equals(name) || e.startsWith(name + "/")));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * An archive holding the one file (under its name) or, for a folder, the folder itself.
	 */
	public static boolean zipFile(String path, String zipPath) {
		File file = new File(path);
		return file.isDirectory() ? zipFolder(path, zipPath)
				: zip(file.toPath().getParent(), List.of(file.toPath()), zipPath);
	}

	/**
	 * An archive whose entries start with the folder's name.
	 */
	public static boolean zipFolder(String folderPath, String zipPath) {
		Path folder = new File(folderPath).toPath();
		return zip(folder.getParent(), walk(folder), zipPath);
	}

	/**
	 * An archive of what is in the folder, without the folder's name.
	 */
	public static boolean zipFolderContents(String folderPath, String zipPath) {
		Path folder = new File(folderPath).toPath();
		return zip(folder, walk(folder), zipPath);
	}

	private static List<Path> walk(Path folder) {
		try (Stream<Path> paths = Files.walk(folder)) {
			return paths.filter(Files::isRegularFile).toList();
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean zip(Path base, List<Path> files, String zipPath) {
		if (files == null) {
			return false;
		}
		try (OutputStream out = Files.newOutputStream(new File(zipPath).toPath());
				ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Path file : files) {
				String name = (base == null ? file : base.relativize(file)).toString()
						.replace(File.separatorChar, '/');
				zip.putNextEntry(new ZipEntry(name));
				Files.copy(file, zip);
				zip.closeEntry();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
