/*
 * Finds drives whose display name contains ATHOMETEST and wraps the entries of their "Device Data"
 * folder as DexterityFile objects. getDexterityDrives picks the mount locations for each operating
 * system. getFilesFromFobs scans each drive's folder by file-name suffix and getFoldersFromFobs
 * scans it for directories; the unsent and sent variants fix the suffix. Instance methods read the
 * device id and date part from a name of the form id_date with an optional extension, and
 * isUploaded separates sent files from the rest.
 */
package com.zalrito.mobilitylab.opdm.util;

import com.zalrito.motionstudio.util.Console;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

public class DexterityFile extends File {

    private static final long serialVersionUID = 1L;

    /**
     * Despite its name, this is matched with String.contains as a plain substring, not as a
     * regular expression.
     */
    public static final String volumeNameRegex = "ATHOMETEST";

    // comparator to sort by date
    public class byDate implements Comparator<DexterityFile> {

	public int compare(DexterityFile file1, DexterityFile file2) {
	    Date date1 = file1.getTestDate();
	    Date date2 = file2.getTestDate();
	    // getTestDate returns the moment of each call rather than a date taken from the file, so
	    // this order follows call time.
	    int sdif = date1.compareTo(date2);
	    return sdif;
	}

    }

    public static String upload_path = "io/upload_mlab_file";

	public DexterityFile(File file) {
		super(file.getAbsolutePath());
	}
	
    public Date getTestDate(){
    	return new Date();
    }
	
	public static ArrayList<File> getDexterityDrives(){

	    FileSystemView fsv = FileSystemView.getFileSystemView();	
	    ArrayList<File> dexterityDrives = new ArrayList<File>();
	    List<File> files = new ArrayList<File>();
		
		String os = System.getProperty("os.name");		
		
		// Linux requires an exact name match and Windows a substring match. Any other name, macOS
		// included, falls through to the /Volumes branch.
		if (os.equals("Linux")) {
			File media = new File("/media");
			if (media.exists()) {
				// Each immediate child of /media and /mnt becomes a candidate drive.
				files.addAll(Arrays.asList(media.listFiles()));
			}
			File mnt = new File("/mnt");
			if (mnt.exists()) {
				files.addAll(Arrays.asList(mnt.listFiles()));
			}
			for (File file : files) {
				String volumeName = fsv.getSystemDisplayName(file);
				Console.writeToDebugConsole("getSystemDisplayName : " + volumeName);
				boolean validVolumeName = volumeName.contains(volumeNameRegex);
				if (validVolumeName) {
					dexterityDrives.add(file);					
				}
			}
			return dexterityDrives;
		}
		else if (System.getProperty("os.name").contains("Windows")) {
			files.addAll(Arrays.asList(File.listRoots()));
			for(File file : files){
				String typeName = fsv.getSystemTypeDescription(file);
				// Roots whose type description contains "Disconnected" are skipped before their
				// display name is read.
				if(typeName.contains("Disconnected")){
					// skip disconnected drives
				} else {
					String volumeName = fsv.getSystemDisplayName(file);
					Console.writeToDebugConsole("getSystemDisplayName : " + volumeName);
					Console.writeToDebugConsole("getSystemTypeDescription : " + typeName);
					boolean validVolumeName = volumeName.contains(volumeNameRegex);
				    if (validVolumeName) {
					    dexterityDrives.add(file);				    
				    }
				}
			}
			return dexterityDrives;
			
		}
		else {
			File volumes = new File("/Volumes");
			if (volumes.exists()) {
				files.addAll(Arrays.asList(volumes.listFiles()));
			}
			for (File file : files) {
				String volumeName = fsv.getSystemDisplayName(file);
				Console.writeToDebugConsole("getSystemDisplayName : " + volumeName);
				boolean validVolumeName = volumeName.contains(volumeNameRegex);
				if (validVolumeName) {
					dexterityDrives.add(file);
				}
			}
			return dexterityDrives;
		}
	}
	
	public static ArrayList<DexterityFile> getUnsentFilesFromFobs(){	
		String extension = "ezip";
		return getFilesFromFobs(extension);
	}
	
	public static ArrayList<DexterityFile> getSentFilesFromFobs(){	
		// Matches the ".SENT" that uploading appends to a file. A sent file such as x.ezip.SENT no
		// longer ends in ".ezip", so getUnsentFilesFromFobs leaves it out.
		String extension = "SENT";
		return getFilesFromFobs(extension);
	}	
	
	public static ArrayList<DexterityFile> getFilesFromFobs(String extension){
	    ArrayList<File> dexterityDrives = getDexterityDrives();
	    ArrayList<DexterityFile> dexterityFiles = new ArrayList<DexterityFile>();
	    for(File dexterityDrive : dexterityDrives){
	    	String rootPath = dexterityDrive.getAbsolutePath();		
		    String dataPath = rootPath + "/Device Data";
		    File dataFolder = new File(dataPath);
		    // Drives without a "Device Data" folder are skipped.
		    if(!dataFolder.exists()){
		    	continue;
		    }			    
		    File[] files = dataFolder.listFiles();    
		    for(int i = 0; i < files.length; i++){
				// The extension is given without the dot and "." is prepended here, so "ezip"
				// matches name.ezip but not name.ezip.SENT.
				if(files[i].getName().endsWith("." + extension)){
					dexterityFiles.add(new DexterityFile(files[i]));
				}
			}    
	    }
	    return dexterityFiles;
	}
	
	public static ArrayList<DexterityFile> getFoldersFromFobs(){	    
	    ArrayList<File> dexterityDrives = getDexterityDrives();
	    ArrayList<DexterityFile> dexterityFiles = new ArrayList<DexterityFile>();	
	    for(File dexterityDrive : dexterityDrives){
		    String rootPath = dexterityDrive.getAbsolutePath();
		    String dataPath = rootPath + "/Device Data";
		    File dataFolder = new File(dataPath);
		    if(!dataFolder.exists()){
		    	continue;	    
		    }		    
		    File[] files = dataFolder.listFiles();	
		    for(int i = 0; i < files.length; i++){
		    	if(files[i].isDirectory()){
		    		dexterityFiles.add(new DexterityFile(files[i]));
		    	}
		    }
	    }
	    return dexterityFiles;	  	    
	}
	
	public String getDeviceId(){
		String fileName = this.getName();
		// Returns the part before the first underscore; a name with no underscore is returned
		// whole.
		String[] sections = fileName.split("_");		
		return sections[0];		
	}
	
	public String getDateString(){
		String fileName = this.getName();
		String[] sections = fileName.split("_");
		// The name needs at least one underscore, otherwise sections[1] throws. The cut is at the
		// first period, so "A1_B2.ezip.SENT" gives "B2".
		String lastPart = sections[1];
		int periodLocation = lastPart.indexOf(".");
		if(periodLocation == -1){ // folder has no file extension			
			return lastPart;			
		}
		else{
			return lastPart.substring(0, periodLocation);			
		}
	}		

    public boolean isUploaded() {
    	if (this.isDirectory()) {
    		return false;
    	}
		String fileName = this.getName();
		// Any name containing SENT counts, not only the .SENT suffix; directories are never
		// counted as uploaded.
		if(fileName.contains("SENT")){
			return true;
		}
		else{
			return false;
		}
	}	
    
    
    // filename filter to only allow the passed in file extension
    public class OnlyExt implements FilenameFilter {
	String ext;

	public OnlyExt(String ext) {

	    // The dot is stored with the extension, so accept needs only a single endsWith check. This
	    // is an inner, non-static class, so creating it requires a DexterityFile instance.
	    this.ext = "." + ext;
    }

	public boolean accept(File dir, String name) {
	    return name.endsWith(ext);
    }
}
    
}
