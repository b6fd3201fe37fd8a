/*
 * Manages zip archives of the workspace database folder. backupDatabase zips it into the backup
 * folder under a name built from a qualifier, which is a timestamp by default, and
 * compressDatabase does the zipping and the existence checks. promoteSnapshot turns the archive
 * whose qualifier is stored in the database_backup_snapshot_qualifier property into a kept
 * snapshot, clears that property and removes leftover temporary and older snapshot archives. Both
 * folders are resolved against the workspace directory on every call.
 */
package com.zalrito.mobilitylab.util;

import com.zalrito.common.jvm.util.ZipUtil;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatabaseUtil {
  /**
   * Both paths are relative to the workspace directory, and the two folders are siblings inside
   * the same project folder.
   */
  public static String DATABASE_FOLDER = "MobilityLabProject" + File.separator + ".database";
  public static String DATABASE_BACKUP_FOLDER = "MobilityLabProject" + File.separator + ".database_backup";
  
  public static void backupDatabase() {
    // The US locale keeps the digits ASCII. The format has one-second resolution, so two backups
    // in the same second get the same archive name.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    backupDatabase(sdf.format(new Date()));    
  }
  public static File backupDatabase(String qualifier) {
    String workspacePath = WorkspaceUtil.getWorkspaceDirectoryAsFilePath();
    String backupFolderPath = workspacePath + File.separator + DatabaseUtil.DATABASE_BACKUP_FOLDER;
    File backupFolder = new File(backupFolderPath);
    // mkdir creates only the last folder level and its result is ignored; a folder that already
    // exists is fine.
    backupFolder.mkdir();
    // For example, qualifier "abc.tmp" gives ".database.abc.tmp.zip", the name that
    // promoteSnapshot later looks for.
    String databaseArchiveName = backupFolderPath + File.separator + ".database." + qualifier + ".zip";
    return compressDatabase(databaseArchiveName);
  }
  
  public static File compressDatabase(String outputFilePath) {
    String workspacePath = WorkspaceUtil.getWorkspaceDirectoryAsFilePath();
    String databasePath = workspacePath + File.separator + DatabaseUtil.DATABASE_FOLDER;
    File databaseFile = new File(databasePath);
    // A missing database is only logged; zipping is still attempted.
    if (!databaseFile.exists()) {
      LoggingUtil.logError("Mobility Lab database not found at " + databasePath);      
    }
    ZipUtil.zipFolder(databasePath, outputFilePath);
    File zipFile = new File(outputFilePath);
    if (!zipFile.exists()) {
      LoggingUtil.logError("Could not compress database to location: " + outputFilePath);      
    }
    // The returned File may not exist, so callers must check exists() rather than assume success.
    return zipFile;
  }
  
  
  public static void promoteSnapshot() {
    String workspacePath = WorkspaceUtil.getWorkspaceDirectoryAsFilePath();
    String backupFolderPath = workspacePath + File.separator + DatabaseUtil.DATABASE_BACKUP_FOLDER;
    File backupFolder = new File(backupFolderPath);
    String lastSnapshotQualifier = MobilityLabPropertyManager.getInstance().getPropertyValue(
        "database_backup_snapshot_qualifier");
    // An empty qualifier returns before anything changes, leaving both the property and the files
    // as they are.
    if (lastSnapshotQualifier.isEmpty()) {
      Log.getInstance().logError("Database snapshot not promoted because no snapshot qualifier set. Likely because this is a debug environment.");
      return;
    }
    String fileName = ".database." + lastSnapshotQualifier + ".zip";
    File databaseSnapshot = new File(backupFolderPath + File.separator + fileName);
    File targetFile = null;
    if (databaseSnapshot.exists()) {
      // Renames only when the qualifier contains ".tmp", e.g. qualifier "X.tmp" gives
      // ".database.X.snapshot.zip". If renameTo fails, nothing is cleared or pruned.
      String targetFileName = fileName.replace(".tmp", ".snapshot");
      targetFile = new File(backupFolderPath + File.separator + targetFileName);
      if (!databaseSnapshot.renameTo(targetFile)) {
        Log.getInstance().logError("Database backup snapshot could not be saved as " + targetFile.getName());
        return;
      }
      Log.getInstance().logInfo("Database backup snapshot " + targetFile.getName() + " saved to disk");
    } else if (!lastSnapshotQualifier.isEmpty()) {
        Log.getInstance().logError("Database backup snapshot with qualifier " + lastSnapshotQualifier + " not found");
    }
    // Cleared even when the archive was missing, so a missing snapshot is reported once rather
    // than on every call.
    MobilityLabPropertyManager.getInstance().setPropertyValue(
        "database_backup_snapshot_qualifier", "");
    MobilityLabPropertyManager.getInstance().saveProperties();
    if (!backupFolder.exists()) {
      Log.getInstance().logError("Database backup snapshot not generated because backup folder not found: " + backupFolder.getAbsolutePath());
      return;
    } else {
      // remove snapshot temp file and any remaining snapshots besides the one
      // just promoted
      for (File file : backupFolder.listFiles()) {
        String tempFileName = file.getName();
        if (tempFileName.endsWith(".tmp.zip")) {
          file.delete();
        }
        // targetFile is null when the snapshot was missing, and then every existing .snapshot.zip
        // is kept while .tmp.zip files are still deleted.
        if (tempFileName.endsWith(".snapshot.zip") && targetFile != null && !tempFileName.equals(targetFile.getName())) {
          file.delete();
        }        
      }
    }
  }
}
