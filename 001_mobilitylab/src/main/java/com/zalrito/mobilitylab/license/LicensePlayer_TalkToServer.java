/*
 * Contacts the license server once connected device IDs are known, refreshing the client's
 * activations and turning the server's JSON reply into a license-check state for the consort. run
 * branches on the model's consort type. A background refresh quietly stores new encrypted
 * activations, while other checks show a non-blocking "talking to server" dialog on the UI thread
 * for the length of the call. Requests are serialized on the class lock and combine device IDs,
 * machine ID, version qualifier and persisted activation keys. Connection failures map to a
 * no-connection state chosen per consort type, and other exceptions go to handleException.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.state.Player;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.license.api.client.ClientApiCaller;
import com.zalrito.license.api.client.StoredPreferences;
import com.zalrito.license.api.model.ApiRequest;
import com.zalrito.license.api.model.ApiRequestAction;
import com.zalrito.license.api.model.ApiResultType;
import com.zalrito.license.api.model.ClientLicenseData;

import java.net.ConnectException;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;
import org.json.JSONObject;

@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_TalkToServer extends Player.RunnablePlayer implements LicenseCheckPlayer {
	/**
	 * The one required state gates this player, and every state run passes to wasPlayed, apart
	 * from null, is declared here.
	 */
	public LicensePlayer_TalkToServer() {
		addRequires(LicenseCheckState.DEVICE_IDS_OK_FOR_SERVER_CHECK);
		addProvides(LicenseCheckState.NO_LICENSES_FOR_DEVICE_IDS);
		addProvides(LicenseCheckState.LICENSE_EXPIRED_NO_ACTIVATIONS);
		addProvides(LicenseCheckState.NO_ACTIVATIONS);
		addProvides(LicenseCheckState.NO_LICENSE_FOR_VERSION);
		addProvides(LicenseCheckState.NO_LICENSE_FOR_UPGRADE);
		addProvides(LicenseCheckState.NO_INTERNET_CONNECTION);
		addProvides(LicenseCheckState.NO_INTERNET_CONNECTION_UPGRADE);
		addProvides(LicenseCheckState.SERVER_EXCEPTION);
		addProvides(LicenseCheckState.LICENSE_DATA_UPDATED_BACKGROUND);
	}

	@Override
	public void run() {
		try {
			LicenseCheckModel licenseCheckModel = LicenseCheckModel.get();
			// A background refresh never opens the dialog and reports
			// LICENSE_DATA_UPDATED_BACKGROUND whatever the server answered; only an exception from
			// the call changes that.
			if (licenseCheckModel.consortType == LicenseCheckConsortType.BACKGROUND_REFRESH) {
				runBackgroundRefresh(licenseCheckModel);
				wasPlayed(LicenseCheckState.LICENSE_DATA_UPDATED_BACKGROUND);
				return;
			}
			// The dialog is opened non-blocking, so open returns at once and this worker thread
			// can go on to call the server; the field keeps the dialog so it can be closed
			// afterwards.
			new Util().runOnUIThread(
					() -> {
						talkingToServerDialog = new TalkingToServerDialog(this);
						talkingToServerDialog.setBlockOnOpen(false);
						return talkingToServerDialog.open();
					});
			JSONObject result = updateActivations();
			new Util().runOnUIThread(() -> talkingToServerDialog.close());
			// An "err" key in the reply means the server reported a failure; its message is
			// printed and SERVER_EXCEPTION reported.
			if (result.has("err") ) {
				new Util().publishException(result.getString("err"));
				wasPlayed(LicenseCheckState.SERVER_EXCEPTION);
			} else {
				// Keeping the server-assigned machine ID in the model makes the next request send
				// it ahead of the one in stored license data.
				LicenseCheckModel.get().clientMachineId = result.getString("client_machine_id");
				ApiResultType resultType = ApiResultType.valueOf(result.getString("api_result"));
				switch (resultType) {
				case ACTIVATIONS_OK:
					StoredPreferences.get().setEncryptedClientLicenseData(result.getString("encrypted_activations"));
					if (licenseCheckModel.hasPersistedActivation()) {
						signal(LicenseCheckSignal.PERSISTED_LICENSE_DATA_REFRESHED);
						wasPlayed(null);
					}
					licenseCheckModel.upgradeChecked = true;
					break;
				case NO_LICENSES:
					wasPlayed(LicenseCheckState.NO_LICENSES_FOR_DEVICE_IDS);
					break;
				case LICENSE_EXPIRED_NO_ACTIVATIONS:
					// The expiry arrives as a string of epoch milliseconds; a non-numeric value
					// throws NumberFormatException, which reaches the catch below and goes to
					// handleException.
					licenseCheckModel.expirationDate = new Date(
							Long.parseLong(result.getString("expired_license_date_ms")));
					wasPlayed(LicenseCheckState.LICENSE_EXPIRED_NO_ACTIVATIONS);
					break;
				case LICENSE_EXPIRED_FOR_VERSION:
					licenseCheckModel.expirationDate = new Date(
							Long.parseLong(result.getString("expired_license_date_ms")));
					// The same expired-for-version answer becomes an upgrade-specific state during
					// an upgrade check, so callers can tell the two situations apart.
					if (licenseCheckModel.consortType == LicenseCheckConsortType.UPGRADE_CHECK) {
						wasPlayed(LicenseCheckState.NO_LICENSE_FOR_UPGRADE);
					} else {
						wasPlayed(LicenseCheckState.NO_LICENSE_FOR_VERSION);
					}
					break;
				case LICENSE_NO_REMAINING_ACTIVATIONS:
					wasPlayed(LicenseCheckState.NO_ACTIVATIONS);
					break;
				}
			}
		} catch (Exception e) {
			// The dialog is still null if the failure came before it was created, for example
			// during a background refresh.
			if (talkingToServerDialog != null) {
				new Util().runOnUIThread(() -> talkingToServerDialog.close());
			}
			// The cause chain is searched, so a ConnectException wrapped by the API client still
			// counts as no connection.
			if (CommonUtils.extractCauseOfClass(e, ConnectException.class) != null) {
				if (LicenseCheckModel.get().consortType == LicenseCheckConsortType.BACKGROUND_REFRESH) {
					wasPlayed(LicenseCheckState.LICENSE_DATA_UPDATED_BACKGROUND);
				} else if (LicenseCheckModel.get().consortType == LicenseCheckConsortType.UPGRADE_CHECK) {
					wasPlayed(LicenseCheckState.NO_INTERNET_CONNECTION_UPGRADE);
				} else {
					wasPlayed(LicenseCheckState.NO_INTERNET_CONNECTION);
				}
			} else {
				handleException(e, getConsort());
			}
		}
	}

	/**
	 * Only ACTIVATIONS_OK and LICENSE_EXPIRED_FOR_VERSION replace the stored encrypted data; an
	 * "err" reply or any other result leaves it unchanged.
	 */
	private void runBackgroundRefresh(LicenseCheckModel licenseCheckModel) throws Exception {
		JSONObject result = updateActivations();
		if (!result.has("err")) {
			ApiResultType resultType = ApiResultType.valueOf(result.getString("api_result"));
			switch (resultType) {
			case ACTIVATIONS_OK:
			case LICENSE_EXPIRED_FOR_VERSION:
				StoredPreferences.get().setEncryptedClientLicenseData(result.getString("encrypted_activations"));
				break;
			}
		}
	}

	protected JSONObject updateActivations() throws Exception {
		// Locking on the class object keeps any two instances from sending overlapping activation
		// requests.
		synchronized (LicensePlayer_TalkToServer.class) {
			return new UpdateActivationsCaller().updateActivations();
		}
	}

	/**
	 * With no buttons the user cannot dismiss this dialog; only run closes it.
	 */
	class TalkingToServerDialog extends ActivationDialog {
		public TalkingToServerDialog(LicenseCheckPlayer player) {
			super(player);
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
		}

		@Override
		protected String getDialogText() {
			return "Talking to server...";
		}
	}

	boolean firstTime;
	private TalkingToServerDialog talkingToServerDialog = null;

	class UpdateActivationsCaller extends ClientApiCaller {
		JSONObject updateActivations() throws Exception {
			ApiRequest rq = new ApiRequest();
			rq.setAction(ApiRequestAction.UPDATE_CLIENT_ACTIVATIONS);
			ApiRequest.UsageDataArgs args = rq.getUsageDataArgs();
			args.setAppStartupDate(ZonedDateTime.now());
			rq.setConnectedDeviceIds(LicenseCheckModel.get().connectedDevices.stream().map(d -> d.deviceId)
					.collect(Collectors.toList()));
			ClientLicenseData clientLicenseData = StoredPreferences.get().getClientLicenseData();
			// A machine ID set by an earlier reply in this session takes precedence over the
			// stored one.
			String clientMachineId = LicenseCheckModel.get().clientMachineId != null
					? LicenseCheckModel.get().clientMachineId
					: clientLicenseData.getClientMachineId();
			rq.setClientMachineId(clientMachineId);
			rq.setSoftwareVersion(Platform.getBundle("com.zalrito.motionstudio").getVersion().getQualifier());
			rq.setPersistedActivationKeys(clientLicenseData.getClientLicenseActivations().stream()
					.map(a -> String.valueOf(a.getApdmActivationId())).collect(Collectors.toList()));
			// The reply text is parsed as JSON; malformed text throws and ends up in run's catch.
			String json = send(rq);
			return new JSONObject(json);
		}
	}
}
