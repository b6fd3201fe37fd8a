// Stand-in for the maker's licence library class of this name (not published; the licence server cannot be had): written from its callers in this project. It holds no key and grants no licence.
package com.zalrito.license.api.model;

import java.util.Date;

/**
 * One activation of a licence on this machine: its id and expiry.
 */
public class ClientLicenseActivation {
	private long apdmActivationId;

	private Date expiryDate;

	public ClientLicenseActivation(long apdmActivationId, Date expiryDate) {
		this.apdmActivationId = apdmActivationId;
		this.expiryDate = expiryDate;
	}

	public long getApdmActivationId() {
		return apdmActivationId;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	/**
	 * True while the activation has not expired.
	 */
	public boolean provideIsCurrent() {
		return expiryDate != null && expiryDate.after(new Date());
	}
}
