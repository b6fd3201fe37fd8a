/*
 * Event passed from the synchronizer to a listener. It carries the originating source, one of five
 * outcome types and a human-readable message for logging or display.
 */
package com.zalrito.mobilitylab.opdm.events;

import java.util.EventObject;

public class SynchronizationEvent extends EventObject {
	
    private static final long serialVersionUID = 1L;
    private SynchronizationEventType eventType;
	private String message;

	public enum SynchronizationEventType { ACCESS_ERROR, PROGRESS, SUCCESS, DUPLICATE_ERROR, UNKNOWN_ERROR }

	public SynchronizationEvent(Object source, SynchronizationEventType eventType, String message) {
		super(source);
		this.eventType = eventType;
		this.message = message;	
	}

	public SynchronizationEventType getEventType() {
			return eventType; 
	}   
	
	public String getMessage() {
			return message; 
	}		
	
}
