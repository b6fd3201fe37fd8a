// Stand-in for the maker's licence library class of this name (not published; the licence server cannot be had): written from its callers in this project. It holds no key and grants no licence.
package com.zalrito.license.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What this machine holds about its licences: its id at the licence server
 * and its activations.
 */
public class ClientLicenseData {
	private final String clientMachineId;

	private final List<ClientLicenseActivation> clientLicenseActivations;

	public ClientLicenseData(String clientMachineId, List<ClientLicenseActivation> clientLicenseActivations) {
		this.clientMachineId = clientMachineId;
		this.clientLicenseActivations = new ArrayList<>(clientLicenseActivations);
	}

	public List<ClientLicenseActivation> getClientLicenseActivations() {
		return clientLicenseActivations;
	}

	public String getClientMachineId() {
		return clientMachineId;
	}
}
