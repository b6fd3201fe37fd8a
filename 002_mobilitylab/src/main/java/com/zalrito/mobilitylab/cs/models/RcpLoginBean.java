/*
 * Extends the login bean with a schema version string and three fixed message strings for a schema
 * mismatch, a wrong password and an unregistered email address.
 */
package com.zalrito.mobilitylab.cs.models;

import cc.alcina.framework.common.client.csobjects.LoginBean;

public class RcpLoginBean extends LoginBean {
	private String schemaVersion;
	public static final String SCHEMA_MISMATCH_ERROR_MESSAGE = "Schema Mismatch";
	public static final String BAD_PASSWORD_MESSAGE = "Password incorrect";
	public static final String UNKNOWN_USERNAME_MESSAGE = "Email address not registered";
	public String getSchemaVersion() {
		return schemaVersion;
	}
	
	public void setSchemaVersion(String schemaVersion) {
		this.schemaVersion = schemaVersion;
	}

}
