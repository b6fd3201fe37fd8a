/*
 * Registers a reflected singleton that exposes one hook taking a SimpleDateFormat.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import java.text.SimpleDateFormat;

@Reflected
@Registration.Singleton
public class UtcDateFormatter {
	public void setDateFormatterTz(SimpleDateFormat sdf) {
	}
}
