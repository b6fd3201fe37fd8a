package com.zalrito.mobilitylab.opdm.util;

import com.zalrito.common.util.jvm.FileUtil;
import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.common.util.jvm.ZipUtil;
import com.zalrito.mobilitylab.opdm.DataServer;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 *         Class that handles communication with Athome Dexterity data fobs.
 */
public class DexterityUtil {

    /**
     * This path is appended directly to baseUrl, so baseUrl must end with "/".
     */
    private static String uploadPath = "io/upload_file";

    /**
     * Compresses the data folders on the fobs, then uploads every unsent file, stopping at the first failure.
     */
    public static void ProcessDexterityData(ReturnStatus returnStatus, String baseUrl, IProgressMonitor monitor) {
	
    	// Zipping runs first so that folders compressed now appear in the unsent .ezip list below.
    	ZipData(returnStatus);
    	boolean zipFailed = returnStatus.failure();
    	ArrayList<DexterityFile> dexterityFiles = DexterityFile.getUnsentFilesFromFobs();
	    if (dexterityFiles.size() == 0) {
	    	return;
	    }
	    // -1 is IProgressMonitor.UNKNOWN, which makes the progress indeterminate.
	    int workToDo = -1;
	    String message = "Uploading Dexterity Data";
	    monitor.beginTask(message, workToDo);					
	    for (DexterityFile dexterityFile : dexterityFiles) {            	
	       	String url = baseUrl + uploadPath;
	       	uploadDexterity(returnStatus, url, dexterityFile.getAbsolutePath());
	       	// returnStatus is shared, so the first failed upload stops the loop. After a zip failure,
	       	// an upload counts as failed while its ".ezip" file is still there. Files not yet
	       	// uploaded keep ".ezip" and are listed again on the next run.
	       	if (returnStatus.failure() && (!zipFailed || new File(dexterityFile.getAbsolutePath()).exists())) {
	       		return;
	       	}
	    }
	}
    
    /**
     * Iterate over all data folders on Dexterity Fobs, Compress each folder, and delete all data folders and contents
     * 
     * @param returnStatus
     */
    public static void ZipData(ReturnStatus returnStatus) {
    	ArrayList<DexterityFile> dexterityFolders = DexterityFile.getFoldersFromFobs();
    	if (dexterityFolders.size() == 0) {
    		return;
    	}
    	boolean success = false;
    	for (DexterityFile dexterityFolder : dexterityFolders) {
    		// The archive is written next to the folder. Example: "Device Data/A_B" becomes
    		// "Device Data/A_B.ezip".
    		String zipFilePathName = dexterityFolder.getParent() + File.separator +
    				 dexterityFolder.getName() + ".ezip";
    		try {
    			ZipUtil.zipFolderContents(dexterityFolder.getAbsolutePath(), zipFilePathName);
    			// The comparison uses only the folder's top-level entry names, as returned by
    			// File.list.
    			success = ZipUtil.confirmContents(zipFilePathName, new ArrayList<String>(Arrays.asList(dexterityFolder.list())));
    			if (!success) {
    				returnStatus.setFailure("Error encountered compressing Dexterity data. Contents did not match.");
    				return;
    			}
    		} catch (Exception ioe) {
    			returnStatus.setFailure(ioe.getMessage());
    			LoggingUtil.logError("Error encountered compressing Dexterity data.", ioe);
    			return;
    		} 
    		File zipFile = new File(zipFilePathName);
    		if(zipFile.exists()) {
    			// The folder is deleted only after its archive has been confirmed.
    			success = FileUtil.deleteDirectory(dexterityFolder);
    		}
    		// On the first failure the remaining folders are left as they are.
    		if(!success) {
    			returnStatus.setFailure("Error encountered deleting compressed Dexterity data.");
    			return;	
    		}
    	}    
    }
    
	
    /**
     * Uploads the file and, on success, renames it with a .SENT extension.
     */
    public static void uploadDexterity(ReturnStatus returnStatus, String baseUrl, String fileName) {
		String response;
		boolean success = false;
		try {
			response = (DataServer.upload(baseUrl, fileName, null, null));
	
			if (response == null) {
				returnStatus.setFailure("Error encountered uploading Dexterity data.");
				return;
			}
			// An HTTP response is not enough on its own. The success flag inside the returned XML
			// decides whether the file is marked as sent.
			success = OpdmXmlUtil.getSuccessFromResponse(response);
			if (success) {
				File ezipFile = new File(fileName);
				// ".SENT" is appended to the full name, so the file stops ending in ".ezip" and
				// moves from the unsent list to the sent list.
				success = FileUtil.renameFile(ezipFile, ezipFile.getName()+".SENT", true);
				if (!success) {
					// The upload has already succeeded at this point. If the rename fails, the
					// file keeps ".ezip" and is uploaded again on the next run.
					returnStatus.setFailure("Error encountered changing uploaded ezip file's extension to SENT.");
				}
				return;
			}
	
			returnStatus.setFailure("Error encountered uploading Dexterity data.");
			return;
		} catch (IOException e) {
			returnStatus.setFailure(e.getMessage());
			LoggingUtil.logError("Error encountered uploading Dexterity data.", e);
			return;
		}
	}
}
