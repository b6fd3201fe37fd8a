// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * File helpers.
 */
public class FileUtils {
	/**
	 * The file of the name in the folder.
	 */
	public static File child(File folder, String name) {
		return new File(folder, name);
	}

	/**
	 * Copies the file into the folder (same name; an existing file is
	 * replaced; the folder is made if missing).
	 */
	public static void copyFileToDirectory(File file, File directory)
			throws IOException {
		Files.createDirectories(directory.toPath());
		Files.copy(file.toPath(), directory.toPath().resolve(file.getName()),
				StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.COPY_ATTRIBUTES);
	}

	/**
	 * Deletes the folder and everything in it (nothing if it does not exist).
	 */
	public static void deleteDirectory(File directory) throws IOException {
		if (!directory.exists()) {
			return;
		}
		try (Stream<Path> paths = Files.walk(directory.toPath())) {
			for (Path path : (Iterable<Path>) paths
					.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(path);
			}
		}
	}
}
