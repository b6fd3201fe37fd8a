// Stand-in for the maker's licence library class of this name (not published; the licence server cannot be had): written from its callers in this project. It holds no key and grants no licence.
package com.zalrito.license.api.model;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A request to the licence server: the action, this machine's id, the
 * software version, the connected sensors and the activations already held,
 * plus usage data.
 */
public class ApiRequest {
	public static class UsageDataArgs {
		private ZonedDateTime appStartupDate;

		public ZonedDateTime getAppStartupDate() {
			return appStartupDate;
		}

		public void setAppStartupDate(ZonedDateTime appStartupDate) {
			this.appStartupDate = appStartupDate;
		}
	}

	private ApiRequestAction action;

	private String clientMachineId;

	private String softwareVersion;

	private List<String> connectedDeviceIds = new ArrayList<>();

	private List<String> persistedActivationKeys = new ArrayList<>();

	private final UsageDataArgs usageDataArgs = new UsageDataArgs();

	public ApiRequestAction getAction() {
		return action;
	}

	public String getClientMachineId() {
		return clientMachineId;
	}

	public List<String> getConnectedDeviceIds() {
		return connectedDeviceIds;
	}

	public List<String> getPersistedActivationKeys() {
		return persistedActivationKeys;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public UsageDataArgs getUsageDataArgs() {
		return usageDataArgs;
	}

	public void setAction(ApiRequestAction action) {
		this.action = action;
	}

	public void setClientMachineId(String clientMachineId) {
		this.clientMachineId = clientMachineId;
	}

	public void setConnectedDeviceIds(List<String> connectedDeviceIds) {
		this.connectedDeviceIds = connectedDeviceIds;
	}

	public void setPersistedActivationKeys(List<String> persistedActivationKeys) {
		this.persistedActivationKeys = persistedActivationKeys;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
}
