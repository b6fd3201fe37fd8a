// Stand-in for the maker's device library class of this name (not published; the sensor hardware belongs to a later issue): written from its callers in this project. With no sensor hardware stand-in yet, it reports that nothing is attached.
package com.zalrito;

/**
 * A sensor (monitor), identified by its case id.
 */
public class Device {
	private final String caseId;

	public Device(String caseId) {
		this.caseId = caseId;
	}

	public String cmd_get_device_case_id() throws APDMException {
		return caseId;
	}
}
