// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import cc.alcina.framework.common.client.WrappedRuntimeException;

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

	@Override
	protected void addTransform(DomainTransformEvent evt) {
		super.addTransform(evt);
		if (commitToStorageOnChange
				&& evt.getCommitType() == CommitType.TO_LOCAL_BEAN) {
			try {
				setTransformCommitType(evt, CommitType.TO_STORAGE);
			} catch (DomainTransformException e) {
				throw new WrappedRuntimeException(e);
			}
		}
	}
}
