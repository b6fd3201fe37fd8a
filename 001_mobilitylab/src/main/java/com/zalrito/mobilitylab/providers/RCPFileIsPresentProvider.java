package com.zalrito.mobilitylab.providers;

import java.io.File;

import com.zalrito.mobilitylab.cs.provider.FileIsPresentProvider;
import com.zalrito.motionstudio.util.WorkspaceUtil;

/**
 * Answers whether a data file is present on this computer. A relative path is taken from the
 * workspace directory; the path must name an existing file (not a folder).
 */
public class RCPFileIsPresentProvider extends FileIsPresentProvider {
	@Override
	public boolean isFilePresent(String path) {
		if (path == null || path.isEmpty()) {
			return false;
		}
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(WorkspaceUtil.getWorkspaceDirectoryAsFilePath(), path);
		}
		return file.isFile();
	}
}
