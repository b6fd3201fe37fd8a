/*
 * Copies the given files into one destination folder under their own names, without a checksum and
 * without overwriting, while the progress monitor shows no percentage. The first exception stops
 * the loop and is stored as a failure in the ReturnStatus; a cancel returns and leaves the status
 * unchanged.
 */
package com.zalrito.mobilitylab.progress;

import com.zalrito.common.jvm.util.FileUtil;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class BackupRawDataProgress implements IRunnableWithProgress {
	IProgressMonitor monitor;
	ReturnStatus returnStatus;
	ArrayList<File> files;
	File destinationFolder;

	public BackupRawDataProgress(ReturnStatus returnStatus, ArrayList<File> files, File destinationFolder) {
		this.returnStatus = returnStatus;
		this.files = files;
		this.destinationFolder = destinationFolder;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		// A destination that is not a directory is only logged; returnStatus is not marked as
		// failed.
		if (!destinationFolder.isDirectory()) {
			LoggingUtil.logError("Output directory for export not a folder: " + destinationFolder);
			return;
		}
		try {
			// A total of -1 makes the monitor indeterminate, and worked is never called.
			monitor.beginTask("Backing up raw data files", -1);
			String destPath = destinationFolder.getAbsolutePath();
			for (File file : files) {
				// Files already copied stay in place, and monitor.done is not called on this path.
				if (monitor.isCanceled()) {
					return;
				}
				monitor.subTask("Copying file " + file.getName());
				String destFilePath = destPath + File.separator + file.getName();
				File destinationFile = new File(destFilePath);
				boolean useChecksum = false;
				boolean overwriteIfExists = false;
				FileUtil.copyFile(file, destinationFile, useChecksum, overwriteIfExists);
			}
			monitor.done();
		} catch (Exception e) {
			returnStatus.setFailure(e.getLocalizedMessage(), e);
		}
	}
}
