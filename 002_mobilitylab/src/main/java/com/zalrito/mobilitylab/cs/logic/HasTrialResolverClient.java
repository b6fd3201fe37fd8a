/*
 * Finds the Trial whose data upload equals the given object, scanning trials from the injected
 * TransformManager or, when none was injected, the global one.
 */
package com.zalrito.mobilitylab.cs.logic;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.Trial;

@Reflected
@Registration.Singleton(value = HasTrialResolver.class)
public class HasTrialResolverClient implements HasTrialResolver {
	private TransformManager transformManager;

	public HasTrialResolverClient() {
	}

	public HasTrialResolverClient(TransformManager transformManager) {
		this.transformManager = transformManager;
	}

	protected TransformManager getTransformManager() {
		return transformManager != null ? transformManager : TransformManager.get();
	}

	@Override
	public Trial getTrial(Object o) {
		// Exact class match: subclasses of DataUpload and all other types throw
		// UnsupportedOperationException, and a null argument throws NullPointerException; no
		// matching trial gives null.
		if (o.getClass() == DataUpload.class) {
			return getTransformManager().getCollection(Trial.class).stream().filter(t -> o.equals(t.getDataUpload()))
					.findFirst().orElse(null);
		}
		throw new UnsupportedOperationException();
	}
}
