// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes zip files.
 */
public class ZipUtil {
	/**
	 * Zips the source (a file, or a folder with everything under it, entries named from the
	 * source's own name) plus the extra entries (entry name -> file) into zipFile.
	 */
	public void createZip(File zipFile, File source, Map<String, File> extraEntries)
			throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			add(out, source, source.getName());
			if (extraEntries != null) {
				for (Map.Entry<String, File> entry : extraEntries.entrySet()) {
					add(out, entry.getValue(), entry.getKey());
				}
			}
		}
	}

	private void add(ZipOutputStream out, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(entryName + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				java.util.Arrays.sort(children);
				for (File child : children) {
					add(out, child, entryName + "/" + child.getName());
				}
			}
		} else {
			ZipEntry entry = new ZipEntry(entryName);
			entry.setTime(file.lastModified());
			out.putNextEntry(entry);
			Files.copy(file.toPath(), out);
			out.closeEntry();
		}
	}
}
