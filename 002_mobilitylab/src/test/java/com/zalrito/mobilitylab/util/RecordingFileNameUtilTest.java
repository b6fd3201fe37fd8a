package com.zalrito.mobilitylab.util;

import static org.junit.Assert.assertEquals;

import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The recording file name rule (a recorded trial's .h5 name, from the study's file-name format).
 */
public class RecordingFileNameUtilTest {
	private static Date date(int millis) {
		Calendar calendar = new GregorianCalendar(2024, Calendar.JANUARY, 5, 12, 30, 45);
		calendar.set(Calendar.MILLISECOND, millis);
		return calendar.getTime();
	}

	@Test
	public void tokensAreReplacedAndNamesMadeSafe() {
		String name = RecordingFileNameUtil.getFileName("%U_%s_%T-%c_%I_%N_%D", date(7), "Gait: Study",
				"AB%T1", "Walk", "Eyes Closed", 7, "North");
		// '%' is stripped from values, so "AB%T1" does not expand; ':' is not allowed in a file name
		assertEquals("Gait_ Study_abt1_Walk-eyes closed_North_007_20240105-123045.h5", name);
		assertEquals("20240105-1230457_1234.h5",
				RecordingFileNameUtil.getFileName("%M_%N", date(7), "s", "p", "t", "c", 1234, "i"));
	}

	@Test
	public void formatWithoutDateFallsBackToDateAndTestName() {
		TestDefinition testDefinition = new TestDefinition();
		testDefinition.setTestName("Sway/ISway");
		Trial trial = new Trial();
		trial.setTestDefinition(testDefinition);
		assertEquals("20240105-123045_Sway_ISway.h5", RecordingFileNameUtil.getFileName(trial, date(0), "%U_%S"));
	}
}
