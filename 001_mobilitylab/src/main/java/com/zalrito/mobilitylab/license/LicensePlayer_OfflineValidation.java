/*
 * Checks the typed offline activation against this machine and this build. The string is split on
 * dashes: part 1 must match a connected device, the parts from index 3 up to the second-last must
 * include a local MAC address, and the last part is a checksum of the rest. On success the string
 * is stored and PERSISTED_LICENSE_DATA_REFRESHED restarts the check from the stored data. On
 * failure a dialog shows validationFailMsg and offers Cancel or Retry.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.state.Player;

import com.zalrito.common.util.jvm.Base32Encoding;
import com.zalrito.common.util.jvm.NetworkUtil;
import com.zalrito.common.util.jvm.VersionUtil;
import com.zalrito.license.api.client.EncryptionUtils;
import com.zalrito.license.api.client.StoredPreferences;
import com.zalrito.license.api.model.ClientLicenseActivation;
import com.zalrito.license.api.model.ClientLicenseData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_OfflineValidation
		extends Player.RunnablePlayer<LicenseCheckState>
		implements LicenseCheckPlayer {
	public LicensePlayer_OfflineValidation() {
		addRequires(LicenseCheckState.OFFLINE_VALIDATION_REQUIRED);
		addProvides(LicenseCheckState.OFFLINE_VALIDATED);
		addProvides(LicenseCheckState.EXIT_NO_LICENSE_NO_CONNECTION);
		addProvides(LicenseCheckState.RETRY_NO_CONNECTION_STATE);
		addProvides(LicenseCheckState.NO_LICENSE_FOR_VERSION);
	}

	public class OfflineValidationDialog extends ActivationDialog {
		protected OfflineValidationDialog(LicenseCheckPlayer player) {
			super(player);
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, true);
			createButton(parent, IDialogConstants.RETRY_ID,
					IDialogConstants.RETRY_LABEL, true);
		}

		@Override
		protected String getDialogText() {
			return new StringBuilder("Offline validation failed.\n")
					.append(validationFailMsg).toString();
		}
	}

	/**
	 * Set by whichever check failed and shown in the dialog. A check that fails by exception, or a
	 * string with fewer than four parts, leaves the previous text, which starts out empty.
	 */
	private String validationFailMsg = "";

	@Override
	public void run() {
		LicenseCheckModel lcm = LicenseCheckModel.get();
		ArrayList<String> hashes;
		try {
			// A null offlineActivation, as when nothing was typed, throws here and is reported as
			// an invalid license string.
			hashes = new ArrayList<>(Arrays.asList(lcm.offlineActivation.split("-")));
			if (hashes.size() < 4) {
				activationNotValid();
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			validationFailMsg = "Invalid license string.";
			activationNotValid();
			return;
		}
		// For "P0-P1-P2-M1-M2-C" the MAC hashes are M1 and M2. With exactly four parts the list is
		// empty, so the MAC check fails.
		List<String> macHashes = hashes.subList(3, hashes.size() - 1);
		if (validateHardwareHash(hashes.get(1), lcm) && validateMacHashes(macHashes) && validateCrc(hashes)) {
			ClientLicenseData licenseData = StoredPreferences.get().parseOfflineClientLicenseData(lcm.offlineActivation);
			Date buildDate = VersionUtil.getSoftwareBuildDate(Platform.getBundle("com.zalrito.motionstudio").getVersion().getQualifier());
			Date expiryDate = ((ClientLicenseActivation) licenseData.getClientLicenseActivations().get(0)).getExpiryDate();
			// An expiry earlier than the build date taken from the bundle's version qualifier
			// means the license does not cover this build; the expiry is kept in the model.
			if (expiryDate.before(buildDate)) {
				lcm.expirationDate = expiryDate;
				wasPlayed(LicenseCheckState.NO_LICENSE_FOR_VERSION);
				return;
			}
			// save valid activation
			StoredPreferences.get().setOfflineClientLicenseData(lcm.offlineActivation);
			// STARTUP_CHECK makes LicensePlayer_LoadPersisted take its persisted-activation branch
			// on its next run.
			LicenseCheckModel.get().consortType = LicenseCheckConsortType.STARTUP_CHECK;
			signal(LicenseCheckSignal.PERSISTED_LICENSE_DATA_REFRESHED);
			wasPlayed(null);
		} else {
			activationNotValid();
		}
	}

	private void activationNotValid() {
		int result = (Integer) new Util()
				.runOnUIThread(() -> new OfflineValidationDialog(this).open());
		switch (result) {
		case IDialogConstants.CANCEL_ID:
			wasPlayed(LicenseCheckState.EXIT_NO_LICENSE_NO_CONNECTION);
			break;
		case IDialogConstants.RETRY_ID:
			// OFFLINE_RETRY makes LicensePlayer_LoadPersisted go straight back to
			// OFFLINE_ACTIVATION, which reopens the entry dialog.
			LicenseCheckModel.get().consortType = LicenseCheckConsortType.OFFLINE_RETRY;
			wasPlayed(LicenseCheckState.RETRY_NO_CONNECTION_STATE);
			break;
		}
	}

	private boolean validateHardwareHash(String hwHash,
			LicenseCheckModel lcm) {
		try {
			List<String> deviceIds = lcm.connectedDevices.stream()
					.map(d -> d.getDeviceId()).collect(Collectors.toList());
			for (String id : deviceIds) {
				// Each ID's MD5 is cut to its first 4 characters and upper-cased before comparing,
				// so the license part must be upper-case. One matching device is enough.
				if (EncryptionUtils.MD5(id).substring(0, 4).toUpperCase()
						.equals(hwHash)) {
					return true;
				}
			}
			validationFailMsg = "Hardware ID does not match license.";
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	private boolean validateMacHashes(List<String> macHashes) {
		try {
			Set<String> macAddresses = NetworkUtil.getMacAddresses();
			for (String mack : macAddresses) {
				String macMd5 = EncryptionUtils.MD5(mack).substring(0, 4)
						.toUpperCase();
				if (macHashes.stream().anyMatch(d -> d.equals(macMd5))) {
					return true;
				}
			}
			validationFailMsg = "MAC address of machine does not match license.";
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean validateCrc(List<String> hashes) {
		String crc = hashes.get(hashes.size() - 1);
		List<String> trimmedHashes = hashes.subList(0, hashes.size() - 1);
		try {
			Base32Encoding base32 = new Base32Encoding();
			CRC32 crc32 = new CRC32();
			// The parts are joined without their dashes, so for "P0-P1-P2-M1-M2-C" the CRC covers
			// "P0P1P2M1M2".
			crc32.update(trimmedHashes.stream().collect(Collectors.joining())
					.getBytes());
			// toByteArray gives the minimal two's-complement bytes, so a CRC with its top bit set
			// gains a leading zero byte before Base32 encoding. Only the first 4 encoded
			// characters are compared.
			if (crc.equals(base32
					.encodeToString(BigInteger.valueOf(crc32.getValue())
							.toByteArray())
					.substring(0, 4))) {
				return true;
			} else {
				validationFailMsg = "Checksum validation of license failed.";
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
