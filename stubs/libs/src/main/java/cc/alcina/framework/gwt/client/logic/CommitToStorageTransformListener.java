// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.CommitType;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecordType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformListener;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequestTagProvider;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformResponse;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.remote.CommonRemoteServiceAsync;
import cc.alcina.framework.common.client.util.Topic;
import cc.alcina.framework.gwt.client.util.ClientUtilsNonGwt;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

/**
 * Commits the transforms that reach commit type TO_STORAGE. They are queued;
 * a flush (at once for each transform, unless paused or a request is still
 * waiting for its answer - then when the answer comes) hands the queue to
 * customProcessTransformQueue, then makes requests of at most
 * getMaxTransformsPerRequest() transforms, each with the next local request
 * id, the client instance and the tag; each request is stored in the
 * LocalTransformPersistence (as LOCAL_TRANSFORMS_APPLIED) and - unless
 * localStorageOnly or offline - sent to the server with the earlier requests
 * still without a response. A server answer marks the stored requests as
 * remotely persisted, gives the objects the server made its ids and is
 * published on topicTransformsCommitted; a failure that looks like lost
 * connectivity puts the client offline (the requests stay pending), another
 * failure is published on topicCommitDomainException.
 */
public class CommitToStorageTransformListener implements DomainTransformListener {
	public static final Topic<Throwable> topicCommitDomainException = Topic
			.create();

	public static final Topic<DomainTransformResponse> topicTransformsCommitted = Topic
			.create();

	/**
	 * Flushes the registered listener and runs the runnable when the flush is
	 * done (whatever its outcome).
	 */
	public static void flushAndRun(Runnable runnable) {
		Registry.impl(CommitToStorageTransformListener.class)
				.flushWithOneoffCallback(new AsyncCallback() {
					@Override
					public void onFailure(Throwable caught) {
						runnable.run();
					}

					@Override
					public void onSuccess(Object result) {
						runnable.run();
					}
				});
	}

	private final List<DomainTransformEvent> transformQueue = new ArrayList<>();

	private final List<DomainTransformRequest> priorRequestsWithoutResponse = Collections
			.synchronizedList(new ArrayList<>());

	private int localRequestId = 1;

	private boolean suppressErrors;

	private volatile boolean localStorageOnly;

	private volatile boolean paused;

	private final AtomicInteger requestsInFlight = new AtomicInteger();

	public void addToPriorRequestsWithoutResponse(DomainTransformRequest request) {
		priorRequestsWithoutResponse.add(request);
	}

	public void clearPriorRequestsWithoutResponse() {
		priorRequestsWithoutResponse.clear();
	}

	@Override
	public void domainTransform(DomainTransformEvent evt) {
		if (evt.getCommitType() != CommitType.TO_STORAGE) {
			return;
		}
		synchronized (transformQueue) {
			transformQueue.add(evt);
		}
		if (!paused && requestsInFlight.get() == 0) {
			flush();
		}
	}

	/**
	 * Commits the queued transforms (see the class comment).
	 */
	public void flush() {
		flushWithOneoffCallback(null);
	}

	/**
	 * Commits the queued transforms; the callback is told when the last
	 * request has its answer (at once if nothing is sent).
	 */
	public synchronized void flushWithOneoffCallback(AsyncCallback callback) {
		List<DomainTransformEvent> queue;
		synchronized (transformQueue) {
			queue = new ArrayList<>(transformQueue);
			transformQueue.clear();
		}
		customProcessTransformQueue(queue);
		List<DomainTransformRequest> requests = new ArrayList<>();
		int max = Math.max(1, getMaxTransformsPerRequest());
		for (int i = 0; i < queue.size(); i += max) {
			DomainTransformRequest request = new DomainTransformRequest();
			request.setRequestId(localRequestId++);
			request.setClientInstance(PermissionsManager.get().getClientInstance());
			request.setEvents(new ArrayList<>(
					queue.subList(i, Math.min(queue.size(), i + max))));
			DomainTransformRequestTagProvider tagProvider = DomainTransformRequestTagProvider
					.get();
			if (tagProvider != null) {
				request.setTag(tagProvider.getTag());
			}
			requests.add(request);
		}
		LocalTransformPersistence persistence = LocalTransformPersistence.get();
		for (DomainTransformRequest request : requests) {
			if (persistence != null) {
				persistence.persist(request,
						DeltaApplicationRecordType.LOCAL_TRANSFORMS_APPLIED,
						new AsyncCallback<Void>() {
							@Override
							public void onFailure(Throwable caught) {
								reportError(caught);
							}

							@Override
							public void onSuccess(Void result) {
							}
						});
			}
		}
		boolean send = !localStorageOnly && !requests.isEmpty()
				&& PermissionsManager.get()
						.getOnlineState() != PermissionsManager.OnlineState.OFFLINE;
		if (!send) {
			if (callback != null) {
				callback.onSuccess(null);
			}
			return;
		}
		for (int i = 0; i < requests.size(); i++) {
			send(requests.get(i), i == requests.size() - 1 ? callback : null);
		}
	}

	public int getLocalRequestId() {
		return this.localRequestId;
	}

	public List<DomainTransformRequest> getPriorRequestsWithoutResponse() {
		synchronized (priorRequestsWithoutResponse) {
			return new ArrayList<>(priorRequestsWithoutResponse);
		}
	}

	public int getTransformQueueSize() {
		synchronized (transformQueue) {
			return transformQueue.size();
		}
	}

	public boolean isLocalStorageOnly() {
		return this.localStorageOnly;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public boolean isSuppressErrors() {
		return this.suppressErrors;
	}

	public void setLocalRequestId(int localRequestId) {
		this.localRequestId = localRequestId;
	}

	public void setLocalStorageOnly(boolean localStorageOnly) {
		this.localStorageOnly = localStorageOnly;
	}

	/**
	 * While paused, transforms are queued; unpausing flushes the queue.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			flush();
		}
	}

	public void setSuppressErrors(boolean suppressErrors) {
		this.suppressErrors = suppressErrors;
	}

	/**
	 * Hook: an app may take transforms out of the queue before it is
	 * committed (or handle them itself).
	 */
	protected void customProcessTransformQueue(
			List<DomainTransformEvent> transformQueue) {
	}

	protected int getMaxTransformsPerRequest() {
		return 1000;
	}

	private void answered() {
		if (requestsInFlight.decrementAndGet() == 0 && !paused
				&& getTransformQueueSize() > 0) {
			flush();
		}
	}

	private void reportError(Throwable caught) {
		topicCommitDomainException.publish(caught);
		if (!suppressErrors) {
			caught.printStackTrace();
		}
	}

	/**
	 * The objects the server made from the answered request (and its prior ones) get the ids it
	 * gave them.
	 */
	private void setPersistentIds(DomainTransformRequest persisted) {
		if (persisted == null) {
			return;
		}
		List<DomainTransformRequest> requests = new ArrayList<>();
		requests.add(persisted);
		if (persisted.getPriorRequestsWithoutResponse() != null) {
			requests.addAll(persisted.getPriorRequestsWithoutResponse());
		}
		for (DomainTransformRequest each : requests) {
			for (DomainTransformEvent event : each.getEvents()) {
				if (event.getTransformType() == TransformType.CREATE_OBJECT
						&& event.getObjectId() != 0) {
					Entity entity = TransformManager.get().getObject(event.getObjectClass(), 0,
							event.getObjectLocalId());
					if (entity != null && entity.getId() == 0) {
						TransformManager.get().setPersistentId(entity, event.getObjectId());
					}
				}
			}
		}
	}

	private void send(DomainTransformRequest request, AsyncCallback callback) {
		request.setPriorRequestsWithoutResponse(
				getPriorRequestsWithoutResponse());
		priorRequestsWithoutResponse.add(request);
		requestsInFlight.incrementAndGet();
		Registry.impl(CommonRemoteServiceAsync.class).transform(request,
				new AsyncCallback<DomainTransformResponse>() {
					@Override
					public void onFailure(Throwable caught) {
						if (ClientUtilsNonGwt.maybeOffline(caught)) {
							PermissionsManager.get().setOnlineState(
									PermissionsManager.OnlineState.OFFLINE);
						} else {
							reportError(caught);
						}
						if (callback != null) {
							callback.onFailure(caught);
						}
						answered();
					}

					@Override
					public void onSuccess(DomainTransformResponse response) {
						List<DomainTransformRequest> answered = new ArrayList<>();
						answered.add(request);
						if (request.getPriorRequestsWithoutResponse() != null) {
							answered.addAll(
									request.getPriorRequestsWithoutResponse());
						}
						priorRequestsWithoutResponse.removeAll(answered);
						setPersistentIds(response.getRequest());
						LocalTransformPersistence persistence = LocalTransformPersistence
								.get();
						if (persistence != null) {
							List<DeltaApplicationRecord> records = new ArrayList<>();
							for (DomainTransformRequest each : answered) {
								if (each.getId() != 0) {
									DeltaApplicationRecord record = new DeltaApplicationRecord();
									record.setId((int) each.getId());
									records.add(record);
								}
							}
							persistence.transformPersisted(records,
									new AsyncCallback<Void>() {
										@Override
										public void onFailure(Throwable caught) {
											reportError(caught);
										}

										@Override
										public void onSuccess(Void result) {
										}
									});
						}
						topicTransformsCommitted.publish(response);
						if (callback != null) {
							callback.onSuccess(response);
						}
						answered();
					}
				});
	}
}
