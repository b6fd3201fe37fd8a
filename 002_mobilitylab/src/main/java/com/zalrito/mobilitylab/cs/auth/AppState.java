/*
 * A serializable holder for a client's app context: which app it is, its URL and origin, the
 * client instance id, a time value and login flags.
 */
package com.zalrito.mobilitylab.cs.auth;

import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import java.io.Serializable;

public class AppState implements Serializable {
	public String url;

	public App app;

	public long clientInstanceId;

	public boolean firstTimeLogin;

	public long time;

	public String hostPortSchemeOrign;

	public boolean mxPortal;

	@Reflected
	public enum App {
		mx, ml, mw;

		/**
		 * Folds ml and mw into ml and keeps mx as mx, so callers can treat the two as one app; the
		 * default branch can't be reached with the three current constants.
		 */
		public App mergeMlMw() {
			switch (this) {
			case mx:
				return mx;
			case ml:
			case mw:
				return ml;
			default:
				throw new UnsupportedOperationException();
			}
		}
	}
}
