/*
 * History item that stores the login username under the "un" parameter in Base64-encoded UTF-8
 * form and decodes it on read.
 */
package com.zalrito.mobilitylab.cs;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.gwt.client.logic.AlcinaHistoryItem;
import cc.alcina.framework.gwt.client.util.Base64Utils;

public class MobilityLabHistoryItem extends AlcinaHistoryItem {

	public static final String LOGIN_USERNAME_KEY = "un";

	public String getLoginUsername() {
		String b64 = getStringParameter(LOGIN_USERNAME_KEY);
		// A value containing '@' cannot be standard Base64, so it is returned as typed. A value
		// that fails to decode gives "".
		if (b64 != null && !b64.contains("@")) {
			try {
				b64 = new String(Base64Utils.fromBase64(b64), "UTF-8");
			} catch (Throwable e) {
				// ignore
				return "";
			}
		}
		return b64;
	}

	public void setLoginUsername(String value) {
		if (value != null) {
			try {
				// For example, "ann" is stored as "YW5u"; null is stored unencoded.
				value = Base64Utils.toBase64(value.getBytes("UTF-8"));
			} catch (Exception e) {
				throw new WrappedRuntimeException(e);
			}
		}
		setParameter(LOGIN_USERNAME_KEY, value);
	}

}
