/*
 * Enum criterion over LogMessageTypeMx that stores its value in a logMessageType bean property, so
 * getValue and setValue simply delegate to that property's getter and setter.
 */
package com.zalrito.mobilitylab.cs.misc.search;

import cc.alcina.framework.common.client.search.EnumCriterion;

import com.zalrito.mobilitylab.cs.persistent.LogMessageTypeMx;

public class LogMessageTypeEnumCriterion
		extends EnumCriterion<LogMessageTypeMx> {
	private LogMessageTypeMx logMessageType;

	public LogMessageTypeEnumCriterion() {
		super();
	}

	/**
	 * Both the display name and withNull go straight to the EnumCriterion constructor.
	 */
	public LogMessageTypeEnumCriterion(String criteriaDisplayName,
			boolean withNull) {
		super(criteriaDisplayName, withNull);
	}

	public LogMessageTypeMx getLogMessageType() {
		return this.logMessageType;
	}

	@Override
	public LogMessageTypeMx getValue() {
		return getLogMessageType();
	}

	public void setLogMessageType(LogMessageTypeMx logMessageType) {
		// The old value is captured before assignment so that the logMessageType change event
		// carries both the old and the new value.
		LogMessageTypeMx old_logMessageType = this.logMessageType;
		this.logMessageType = logMessageType;
		propertyChangeSupport().firePropertyChange("logMessageType",
				old_logMessageType, logMessageType);
	}

	@Override
	public void setValue(LogMessageTypeMx value) {
		setLogMessageType(value);
	}

	@Override
	protected boolean valueAsString() {
		return true;
	}
}
