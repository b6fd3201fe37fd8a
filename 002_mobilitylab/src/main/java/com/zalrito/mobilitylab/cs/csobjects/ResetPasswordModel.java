/*
 * A serializable password-reset request: the entered user name and a flag recording whether the
 * reset message was sent.
 */
package com.zalrito.mobilitylab.cs.csobjects;

import java.io.Serializable;

public class ResetPasswordModel implements Serializable {
	private String userName;

	private boolean messageSent;

	public String getUserName() {
		return this.userName;
	}

	public boolean isMessageSent() {
		return this.messageSent;
	}

	public void setMessageSent(boolean messageSent) {
		this.messageSent = messageSent;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
