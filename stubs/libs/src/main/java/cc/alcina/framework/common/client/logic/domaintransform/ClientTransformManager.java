// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import cc.alcina.framework.common.client.WrappedRuntimeException;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The TransformManager of a client. After setupClientListeners, each change
 * recorded here, once handed to the listeners as TO_LOCAL_BEAN, is passed on
 * again as TO_STORAGE (so the commit-to-storage listener stores and sends
 * it). Errors applying events that the DomainTransformExceptionFilter
 * ignores are skipped.
 */
public class ClientTransformManager extends TransformManager {
	public static ClientTransformManager cast() {
		return (ClientTransformManager) TransformManager.get();
	}

	private volatile boolean commitToStorageOnChange;

	private DomainTransformExceptionFilter domainTransformExceptionFilter;

	@Override
	public void apply(DomainTransformEvent evt) throws DomainTransformException {
		try {
			super.apply(evt);
		} catch (DomainTransformException e) {
			if (domainTransformExceptionFilter != null
					&& domainTransformExceptionFilter.ignore(e)) {
				return;
			}
			throw e;
		}
	}

	public DomainTransformExceptionFilter getDomainTransformExceptionFilter() {
		return this.domainTransformExceptionFilter;
	}

	public void setDomainTransformExceptionFilter(
			DomainTransformExceptionFilter domainTransformExceptionFilter) {
		this.domainTransformExceptionFilter = domainTransformExceptionFilter;
	}

	public void setupClientListeners() {
		commitToStorageOnChange = true;
	}

	/*
	 * Changes that listeners make while a change is handed out (e.g. the
	 * objects created for a new study) are passed on for storage after it, in
	 * the order they were made, so that a replay meets each object's creation
	 * before its use.
	 */
	private final ThreadLocal<Deque<DomainTransformEvent>> toStorage = ThreadLocal
			.withInitial(ArrayDeque::new);

	private final ThreadLocal<int[]> depth = ThreadLocal
			.withInitial(() -> new int[1]);

	@Override
	protected void addTransform(DomainTransformEvent evt) {
		if (!commitToStorageOnChange) {
			super.addTransform(evt);
			return;
		}
		Deque<DomainTransformEvent> queue = toStorage.get();
		int[] level = depth.get();
		queue.add(evt);
		level[0]++;
		try {
			super.addTransform(evt);
		} finally {
			level[0]--;
		}
		if (level[0] > 0) {
			return;
		}
		while (!queue.isEmpty()) {
			DomainTransformEvent next = queue.poll();
			if (next.getCommitType() == CommitType.TO_LOCAL_BEAN) {
				try {
					setTransformCommitType(next, CommitType.TO_STORAGE);
				} catch (DomainTransformException e) {
					queue.clear();
					throw new WrappedRuntimeException(e);
				}
			}
		}
	}
}
