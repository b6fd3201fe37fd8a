// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A batch of transforms a client sends to be committed, with its request id
 * (per client instance).
 */
public class DomainTransformRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private int requestId;

	private List<DomainTransformEvent> events = new ArrayList<>();

	public List<DomainTransformEvent> getEvents() {
		return this.events;
	}

	public int getRequestId() {
		return this.requestId;
	}

	public void setEvents(List<DomainTransformEvent> events) {
		this.events = events;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	/**
	 * The request id and each event, one per line, for an error log.
	 */
	public String toStringForError() {
		StringBuilder builder = new StringBuilder();
		builder.append("DomainTransformRequest - request id: ").append(requestId).append(" - events: ")
				.append(events == null ? 0 : events.size());
		if (events != null) {
			for (DomainTransformEvent event : events) {
				builder.append("\n").append(event);
			}
		}
		return builder.toString();
	}

	private long id;

	private ClientInstance clientInstance;

	private String tag;

	private String protocolVersion;

	private String chunkUuidString;

	private List<DomainTransformRequest> priorRequestsWithoutResponse = new ArrayList<>();

	public String getChunkUuidString() {
		return this.chunkUuidString;
	}

	public ClientInstance getClientInstance() {
		return this.clientInstance;
	}

	public long getId() {
		return this.id;
	}

	public List<DomainTransformRequest> getPriorRequestsWithoutResponse() {
		return this.priorRequestsWithoutResponse;
	}

	public String getProtocolVersion() {
		return this.protocolVersion;
	}

	public String getTag() {
		return this.tag;
	}

	public void setChunkUuidString(String chunkUuidString) {
		this.chunkUuidString = chunkUuidString;
	}

	public void setClientInstance(ClientInstance clientInstance) {
		this.clientInstance = clientInstance;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPriorRequestsWithoutResponse(
			List<DomainTransformRequest> priorRequestsWithoutResponse) {
		this.priorRequestsWithoutResponse = priorRequestsWithoutResponse;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * The text form of the events (what fromString reads): one event a line,
	 * its fields separated by tabs (tab, newline and backslash escaped, null
	 * as \N): transform type, object class, object id, object local id,
	 * property, new value (text), value class, value id, value local id, date
	 * (epoch ms), event id, commit type.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (events != null) {
			for (DomainTransformEvent event : events) {
				Object[] fields = { event.getTransformType(),
						event.getObjectClassName(), event.getObjectId(),
						event.getObjectLocalId(), event.getPropertyName(),
						event.getNewStringValue(), event.getValueClassName(),
						event.getValueId(), event.getValueLocalId(),
						event.getUtcDate() == null ? null
								: event.getUtcDate().getTime(),
						event.getEventId(), event.getCommitType() };
				for (int i = 0; i < fields.length; i++) {
					if (i > 0) {
						builder.append('\t');
					}
					builder.append(escape(fields[i]));
				}
				builder.append('\n');
			}
		}
		return builder.toString();
	}

	/**
	 * A request with the events of the text (as toString writes them).
	 */
	public static DomainTransformRequest fromString(String text,
			String chunkUuidString) {
		DomainTransformRequest request = new DomainTransformRequest();
		request.setChunkUuidString(chunkUuidString);
		if (text == null) {
			return request;
		}
		for (String line : text.split("\n")) {
			if (line.isEmpty()) {
				continue;
			}
			String[] f = line.split("\t", -1);
			DomainTransformEvent event = new DomainTransformEvent();
			String type = unescape(f[0]);
			event.setTransformType(type == null ? null : TransformType.valueOf(type));
			event.setObjectClassName(unescape(f[1]));
			event.setObjectId(Long.parseLong(f[2]));
			event.setObjectLocalId(Long.parseLong(f[3]));
			event.setPropertyName(unescape(f[4]));
			event.setValueClassName(unescape(f[6]));
			event.setNewStringValue(unescape(f[5]));
			event.setValueId(Long.parseLong(f[7]));
			event.setValueLocalId(Long.parseLong(f[8]));
			String date = unescape(f[9]);
			event.setUtcDate(date == null ? null : new Date(Long.parseLong(date)));
			event.setEventId(Long.parseLong(f[10]));
			String commitType = unescape(f[11]);
			event.setCommitType(commitType == null ? null : CommitType.valueOf(commitType));
			request.getEvents().add(event);
		}
		return request;
	}

	private static String escape(Object value) {
		if (value == null) {
			return "\\N";
		}
		return value.toString().replace("\\", "\\\\").replace("\t", "\\t")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String text) {
		if (text.equals("\\N")) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				char next = text.charAt(++i);
				builder.append(next == 't' ? '\t'
						: next == 'n' ? '\n' : next == 'r' ? '\r' : next);
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
