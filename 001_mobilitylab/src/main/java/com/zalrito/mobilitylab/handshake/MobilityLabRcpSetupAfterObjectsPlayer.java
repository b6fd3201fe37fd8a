/*
 * Runs after domain objects load. It saves them to local persistence, sets root permission when
 * the app is not associated with Mobility Exchange, and then backs up the local database. A
 * product version that differs from last_product_version sets make_database_backup, which leads to
 * a timestamped ".softwareUpdate" backup. Otherwise a ".tmp" snapshot is taken, and its name
 * suffix is stored in database_backup_snapshot_qualifier. Versions containing "qualifier" return
 * before any backup.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.gwt.client.logic.handshake.SetupAfterObjectsPlayer;
import cc.alcina.framework.gwt.client.logic.handshake.localstorage.StandardWithPersistenceSetupAfterObjectsPlayer;

import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.util.DatabaseUtil;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Registration.Singleton(SetupAfterObjectsPlayer.class)
public class MobilityLabRcpSetupAfterObjectsPlayer extends StandardWithPersistenceSetupAfterObjectsPlayer {

	@Override
	public void run() {
		// Persistence happens first, so the objects are saved even on the early return for a
		// "qualifier" version below.
		saveToLocalPersistenceAndStat();
		
		String lastProductVersion = MobilityLabPropertyManager.getInstance().getPropertyValue("last_product_version");
		String thisProductVersion = Activator.getProductVersion();
		
		if (!(com.zalrito.mobilitylab.Activator.isAssociatedWithMobilityExchange())) {
			PermissionsManager.get().setRoot(true);
		} else {
			PermissionsManager.get().setRoot(false);
		}

		
		// This return also skips any make_database_backup flag that a previous run left set.
		if (thisProductVersion.contains("qualifier")) {
			// do nothing - leave database backup as is
			return;
		} else if (!thisProductVersion.equals(lastProductVersion)) {
			MobilityLabPropertyManager.getInstance().setPropertyValue("make_database_backup", "true");
		}
		
		// back up after a version change, otherwise take a temporary snapshot
		if (MobilityLabPropertyManager.getInstance().getBooleanPropertyValue("make_database_backup")) {
			try {
				// The flag is cleared and saved before the backup starts, so a backup that throws
				// is only logged and does not leave the flag set by this run.
				MobilityLabPropertyManager.getInstance().setPropertyValue("make_database_backup", "false");
				MobilityLabPropertyManager.getInstance().saveProperties();
				// The pattern yyyyMMdd-HHmmss gives names that sort by time, to the second;
				// Locale.US keeps the digits ASCII.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
				DatabaseUtil.backupDatabase(sdf.format(new Date()) + ".softwareUpdate");
			} catch (Exception e) {
				LoggingUtil.logError("Could not automatically back up database", e);
			}
		} else {
			// This branch has no try/catch, so a failing snapshot or property save propagates out
			// of run, unlike the update backup.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
			String qualifier = sdf.format(new Date()) + ".tmp";
			MobilityLabPropertyManager.getInstance().setPropertyValue("database_backup_snapshot_qualifier", qualifier);
			MobilityLabPropertyManager.getInstance().saveProperties();
			DatabaseUtil.backupDatabase(qualifier);
		}
		
	}
}
