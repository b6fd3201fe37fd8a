// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import java.io.Serializable;

/**
 * A stored record of a delta (a serialized transform request) and where it
 * came from.
 */
public class DeltaApplicationRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private String text;

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	private int id;

	private long timestamp;

	private long userId;

	private long clientInstanceId;

	private int requestId;

	private int clientInstanceAuth;

	private DeltaApplicationRecordType type;

	private String protocolVersion;

	private String tag;

	private String chunkUuidString;

	public DeltaApplicationRecord() {
	}

	public DeltaApplicationRecord(int id, String text, long timestamp,
			long userId, long clientInstanceId, int requestId,
			int clientInstanceAuth, DeltaApplicationRecordType type,
			String protocolVersion, String tag, String chunkUuidString) {
		this.id = id;
		this.text = text;
		this.timestamp = timestamp;
		this.userId = userId;
		this.clientInstanceId = clientInstanceId;
		this.requestId = requestId;
		this.clientInstanceAuth = clientInstanceAuth;
		this.type = type;
		this.protocolVersion = protocolVersion;
		this.tag = tag;
		this.chunkUuidString = chunkUuidString;
	}

	public String getChunkUuidString() {
		return this.chunkUuidString;
	}

	public int getClientInstanceAuth() {
		return this.clientInstanceAuth;
	}

	public long getClientInstanceId() {
		return this.clientInstanceId;
	}

	public int getId() {
		return this.id;
	}

	public String getProtocolVersion() {
		return this.protocolVersion;
	}

	public int getRequestId() {
		return this.requestId;
	}

	public String getTag() {
		return this.tag;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public DeltaApplicationRecordType getType() {
		return this.type;
	}

	public long getUserId() {
		return this.userId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(DeltaApplicationRecordType type) {
		this.type = type;
	}
}
