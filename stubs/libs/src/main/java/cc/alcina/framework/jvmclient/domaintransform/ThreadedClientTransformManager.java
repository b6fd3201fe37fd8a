// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.jvmclient.domaintransform;

import cc.alcina.framework.common.client.logic.domaintransform.ClientTransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformException;

/**
 * The ClientTransformManager of a JVM client, where UI, jobs and callbacks
 * run on several threads: recording and applying events is done one at a
 * time.
 */
public class ThreadedClientTransformManager extends ClientTransformManager {
	@Override
	public synchronized void apply(DomainTransformEvent evt)
			throws DomainTransformException {
		super.apply(evt);
	}

	@Override
	protected synchronized void addTransform(DomainTransformEvent evt) {
		super.addTransform(evt);
	}
}
