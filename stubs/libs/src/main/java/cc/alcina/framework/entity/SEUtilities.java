// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * File and other helpers for code running in a JVM.
 */
public class SEUtilities {
	/**
	 * The files and folders under the folder (depth first, folders before
	 * their contents) that the filter accepts; the folders are searched
	 * whether accepted or not.
	 */
	public static List<File> listFilesRecursive(String folderPath,
			FileFilter filter) {
		List<File> result = new ArrayList<>();
		addFiles(new File(folderPath), filter, result);
		return result;
	}

	/**
	 * The throwable's stack trace, with its causes.
	 */
	public static String getFullExceptionMessage(Throwable throwable) {
		java.io.StringWriter writer = new java.io.StringWriter();
		throwable.printStackTrace(new java.io.PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Copies the file, or the folder with everything in it, to the target
	 * (replacing files there).
	 */
	public static void copyFile(File source, File target) throws java.io.IOException {
		if (source.isDirectory()) {
			target.mkdirs();
			String[] names = source.list();
			for (String name : names == null ? new String[0] : names) {
				copyFile(new File(source, name), new File(target, name));
			}
		} else {
			java.nio.file.Files.copy(source.toPath(), target.toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Deletes the folder and everything in it (nothing if it does not
	 * exist); returns whether it is gone.
	 */
	public static boolean deleteDirectory(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		return folder.delete() || !folder.exists();
	}

	/**
	 * A new unique id (random UUID text without dashes).
	 */
	public static String generateId() {
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * The bean property of this name of the class (java.beans), or null if
	 * it has none.
	 */
	public static java.beans.PropertyDescriptor getPropertyDescriptorByName(
			Class<?> clazz, String propertyName) {
		try {
			for (java.beans.PropertyDescriptor descriptor : java.beans.Introspector
					.getBeanInfo(clazz).getPropertyDescriptors()) {
				if (descriptor.getName().equals(propertyName)) {
					return descriptor;
				}
			}
			return null;
		} catch (java.beans.IntrospectionException e) {
			throw new cc.alcina.framework.common.client.WrappedRuntimeException(e);
		}
	}

	/**
	 * The date-time (taken in this JVM's time zone) as a java.util.Date.
	 */
	public static java.util.Date toOldDate(java.time.LocalDateTime dateTime) {
		return dateTime == null ? null
				: java.util.Date.from(dateTime
						.atZone(java.time.ZoneId.systemDefault()).toInstant());
	}

	private static void addFiles(File folder, FileFilter filter,
			List<File> result) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		java.util.Arrays.sort(files);
		for (File file : files) {
			if (filter == null || filter.accept(file)) {
				result.add(file);
			}
			if (file.isDirectory()) {
				addFiles(file, filter, result);
			}
		}
	}
}
