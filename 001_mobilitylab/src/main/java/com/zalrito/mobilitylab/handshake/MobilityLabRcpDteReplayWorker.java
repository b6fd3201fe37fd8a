/*
 * Replays stored domain transform events in batches, rewriting events recorded under older
 * property names before the transform manager applies them. Each execute call takes up to 50
 * events from the inherited iterator, renames, converts or drops matching events, and replays the
 * rest with property-change handling switched off. It returns whether events remain, so the caller
 * repeats it until it returns false.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;
import cc.alcina.framework.gwt.persistence.client.DteReplayWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class MobilityLabRcpDteReplayWorker extends DteReplayWorker {
	public MobilityLabRcpDteReplayWorker(Collection<DomainTransformEvent> items) {
		super(items);
	}

	@Override
	public boolean execute() {
		TransformManager.get().setIgnorePropertyChanges(true);
		List<DomainTransformEvent> slice = new ArrayList<>();
		// Example: 120 queued events replay as 50, 50 and 20; only the third call returns false.
		for (int count = 0; count < 50; count++) {
			if (!iterator.hasNext()) {
				break;
			}
			slice.add(iterator.next());
		}
		// An explicit iterator is used so that it.remove can drop events from the batch before
		// replay.
		for (Iterator<DomainTransformEvent> it = slice.iterator(); it.hasNext();) {
			DomainTransformEvent dte = it.next();
			// Applies to any class. "deleted" is the opposite of the old "active", so the recorded
			// value is negated.
			if (dte.getPropertyName() != null
					&& dte.getPropertyName().equals("active")) {
				dte.setPropertyName("deleted");
				// Example: a recorded "true" becomes Boolean false under "deleted", and a null
				// value stays null.
				dte.setNewValue(dte.getNewStringValue() == null ? null : !Boolean.parseBoolean(dte.getNewStringValue()));
				continue;
			}
			// Drops every event whose property name starts with "opdm", whatever its class.
			if (dte.getPropertyName() != null
					&& dte.getPropertyName().startsWith("opdm")) {
				it.remove();
				continue;
			}
			if (transformsClass(dte,
					"com.zalrito.mobilitylab.cs.persistent.Session")
					&& dte.getPropertyName() != null
					&& dte.getPropertyName().equals("startDate")) {
				it.remove();
				continue;
			}
			if (transformsClass(dte,
					"com.zalrito.mobilitylab.cs.persistent.ScreeningForm")) {
				it.remove();
				continue;
			}
			if (transformsClass(dte,
					"com.zalrito.mobilitylab.cs.persistent.TestDefinition")
					&& dte.getPropertyName() != null
					&& dte.getPropertyName().equals("instructions")) {
				dte.setPropertyName("subjectInstructions");
				continue;
			}
			if (transformsClass(dte,
					"com.zalrito.mobilitylab.cs.persistent.Metric")
					&& dte.getPropertyName() != null
					&& dte.getPropertyName().equals("metricVersion")) {
				it.remove();
				continue;
			}
			// Turns a recorded year of birth into a date of birth at midnight on 1 January, local
			// time. For example, "1975" becomes 1 January 1975 00:00:00.000, while "0", a negative
			// year or null becomes null. The value class and property name are switched to match.
			if (transformsClass(dte,
					"com.zalrito.mobilitylab.cs.persistent.StudySubject")
					&& dte.getPropertyName() != null
					&& dte.getPropertyName().equals("yearOfBirth")
					&& dte.getTransformType() == TransformType.CHANGE_PROPERTY_SIMPLE_VALUE) {
				Date dateOfBirth = null;
				String oldYearOfBirth = dte.getNewStringValue();
				if (oldYearOfBirth != null) {
					Integer oldYOB = Integer.valueOf(oldYearOfBirth);
					if (oldYOB > 0) {
						Calendar c1 = GregorianCalendar.getInstance();
						c1.set(oldYOB, 0, 1, 0, 0, 0);
						c1.set(Calendar.MILLISECOND, 0);
						dateOfBirth = c1.getTime();
					}
				}
				dte.setValueClass(Date.class);
				dte.setPropertyName("dateOfBirth");
				dte.setNewValue(dateOfBirth);
				dte.setOldValue(null);
			}
		}
		// The batch is replayed after the property-change flag was set, and the flag is cleared
		// only after this call returns.
		TransformManager.get().replayRemoteEvents(slice, false);
		TransformManager.get().setIgnorePropertyChanges(false);
		return iterator.hasNext();
	}

	/**
	 * Compares the fully qualified class name as a string; an event with no class name never
	 * matches.
	 */
	private boolean transformsClass(DomainTransformEvent dte, String clazzName) {
		String objectClassName = dte.getObjectClassName();
		if (objectClassName != null && objectClassName.equals(clazzName)) {
			return true;
		}
		return false;
	}
}
