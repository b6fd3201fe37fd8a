// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events.record;

/**
 * A message of the recording pipeline for the user or the log, with its
 * level.
 */
public class RecordMessageEvent extends RecordEvent {
	private static final long serialVersionUID = 1L;

	public enum Level {
		DEBUG, INFO, WARNING, ERROR
	}

	private final String info;

	private final Level level;

	public RecordMessageEvent(Object source, String info, Level level) {
		super(source, RecordEventType.MESSAGE);
		this.info = info;
		this.level = level;
	}

	public String getInfo() {
		return info;
	}

	public boolean isError() {
		return level == Level.ERROR;
	}

	public boolean isInfo() {
		return level == Level.INFO;
	}

	public boolean isWarning() {
		return level == Level.WARNING;
	}
}
