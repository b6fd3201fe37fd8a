/*
 * Registers the application's UtcDateFormatter singleton; each formatter passed to
 * setDateFormatterTz is set to the UTC time zone.
 */
package com.zalrito.mobilitylab.j2seentities;

import cc.alcina.framework.common.client.logic.reflection.Registration;

import com.zalrito.mobilitylab.cs.persistent.UtcDateFormatter;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@Registration.Singleton(value = UtcDateFormatter.class, priority = Registration.Priority.APP)
public class UtcDateFormatterJ2SE extends UtcDateFormatter {

	@Override
	public void setDateFormatterTz(SimpleDateFormat sdf) {
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
}
