// Stand-in for the maker's library class of this name (com.zalrito.common, not published): written from its callers in this project.
package com.zalrito.common.util.events.message;

import java.io.Serializable;

/**
 * A message for the HTML page: its type and a payload (a status word such as
 * "START" or "CANCELED", or a map that is sent as JSON). Serialised with
 * Jackson as {"type": ..., "data": ...}.
 */
public class MessageEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private MessageType type;

	private Object data;

	public MessageEvent() {
	}

	public MessageEvent(MessageType type, Object data) {
		this.type = type;
		this.data = data;
	}

	public Object getData() {
		return this.data;
	}

	public MessageType getType() {
		return this.type;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return type + ": " + data;
	}
}
