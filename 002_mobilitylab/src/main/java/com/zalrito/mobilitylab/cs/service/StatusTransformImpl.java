/*
 * Maps each Status to a CSS colour string; the values match ErtStyleConstants'
 * COLOR_OK_TRANSPARENT, COLOR_WARN and COLOR_ERROR but are written out here.
 */
package com.zalrito.mobilitylab.cs.service;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.gwt.client.dirndl.model.Status;

@Registration(
	value = Status.StatusTransform.class, 
	priority = Registration.Priority.APP)
public class StatusTransformImpl implements Status.StatusTransform {
	
	@Override
	public String apply(Status t) {
		switch (t) {
		case OK:
			return "transparent";
		case WARN:
			return "#f5d90a";
		case ERROR:
			return "#e5484d";
		// Any Status without a case above throws.
		default:
			throw new UnsupportedOperationException();
		}
	}
}
