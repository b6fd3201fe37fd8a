// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.persistence.client;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecordType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.util.Topic;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;

/**
 * The client's local store of transform requests (as DeltaApplicationRecords:
 * the request's text and where it came from). One store is registered per
 * process (get()). Each request is published on topicPersisting before it is
 * stored.
 */
public abstract class LocalTransformPersistence {
	public static final Topic<LocalPersistenceTuple> topicPersisting = Topic
			.create();

	private static volatile LocalTransformPersistence instance;

	public static LocalTransformPersistence get() {
		return instance;
	}

	public static void registerLocalTransformPersistence(
			LocalTransformPersistence persistence) {
		instance = persistence;
	}

	private CommitToStorageTransformListener commitToStorageTransformListener;

	private DTESerializationPolicy serializationPolicy = new DTESerializationPolicy();

	/**
	 * Forgets every stored record.
	 */
	public abstract void clearAllPersisted(AsyncCallback<Void> callback);

	public CommitToStorageTransformListener getCommitToStorageTransformListener() {
		return this.commitToStorageTransformListener;
	}

	public DTESerializationPolicy getSerializationPolicy() {
		return this.serializationPolicy;
	}

	/**
	 * The stored records of the type, in the order stored.
	 */
	public void getTransforms(DeltaApplicationRecordType type,
			AsyncCallback<Iterator<DeltaApplicationRecord>> callback) {
		getTransforms(new DeltaApplicationRecordType[] { type }, callback);
	}

	/**
	 * The stored records of any of the types, in the order stored.
	 */
	public abstract void getTransforms(DeltaApplicationRecordType[] types,
			AsyncCallback<Iterator<DeltaApplicationRecord>> callback);

	/**
	 * Opens the store (and registers it as get()).
	 */
	public void init(DTESerializationPolicy serializationPolicy,
			CommitToStorageTransformListener commitToStorageTransformListener,
			AsyncCallback<Void> callback) {
		this.serializationPolicy = serializationPolicy;
		this.commitToStorageTransformListener = commitToStorageTransformListener;
		registerLocalTransformPersistence(this);
		try {
			openStore();
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		callback.onSuccess(null);
	}

	/**
	 * Stores the request as a record of the type (its text, time, user,
	 * client instance, request id, protocol, tag).
	 */
	public void persist(DomainTransformRequest request,
			DeltaApplicationRecordType type, AsyncCallback<Void> callback) {
		IUser user = PermissionsManager.get().getUser();
		DeltaApplicationRecord record = new DeltaApplicationRecord(0,
				request.toString(), System.currentTimeMillis(),
				user == null ? 0 : user.getId(),
				request.getClientInstance() == null ? 0
						: request.getClientInstance().getId(),
				request.getRequestId(),
				request.getClientInstance() == null
						|| request.getClientInstance().getAuth() == null ? 0
								: request.getClientInstance().getAuth(),
				type, serializationPolicy.getTransformPersistenceProtocol(),
				request.getTag(), request.getChunkUuidString());
		topicPersisting.publish(new LocalPersistenceTuple(request.getRequestId(),
				type, record.getText()));
		try {
			persistRecord(record);
			request.setId(record.getId());
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		callback.onSuccess(null);
	}

	public void setCommitToStorageTransformListener(
			CommitToStorageTransformListener commitToStorageTransformListener) {
		this.commitToStorageTransformListener = commitToStorageTransformListener;
	}

	/**
	 * Marks the records (transforms made here) as persisted by the server.
	 */
	public void transformPersisted(List<DeltaApplicationRecord> records,
			AsyncCallback<Void> callback) {
		try {
			for (DeltaApplicationRecord record : records) {
				updateRecordType(record.getId(),
						DeltaApplicationRecordType.LOCAL_TRANSFORMS_REMOTE_PERSISTED);
			}
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		callback.onSuccess(null);
	}

	/**
	 * The records made here that no server has persisted yet.
	 */
	public void getUncommitted(
			AsyncCallback<Iterator<DeltaApplicationRecord>> callback) {
		getTransforms(DeltaApplicationRecordType.LOCAL_TRANSFORMS_APPLIED,
				callback);
	}

	/**
	 * All stored records, in the order stored.
	 */
	public void getAll(AsyncCallback<Iterator<DeltaApplicationRecord>> callback) {
		getTransforms(DeltaApplicationRecordType.values(), callback);
	}

	protected abstract void openStore() throws Exception;

	protected abstract void persistRecord(DeltaApplicationRecord record)
			throws Exception;

	protected abstract void updateRecordType(int id,
			DeltaApplicationRecordType type) throws Exception;

	/**
	 * A request about to be stored: its id, record type and text.
	 */
	public static class LocalPersistenceTuple {
		public final int requestId;

		public final DeltaApplicationRecordType type;

		public final String text;

		public LocalPersistenceTuple(int requestId,
				DeltaApplicationRecordType type, String text) {
			this.requestId = requestId;
			this.type = type;
			this.text = text;
		}

		@Override
		public String toString() {
			return "request " + requestId + " - " + type;
		}
	}

	static List<DeltaApplicationRecordType> types(
			DeltaApplicationRecordType[] types) {
		return Arrays.asList(types);
	}
}
