// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.transform.policy;

import cc.alcina.framework.common.client.logic.domain.DomainTransformPropagation;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.reflection.Registration;

/**
 * Decides, per event, whether a stored event record is kept and whether the event is passed on
 * to other domain views. By default both, for every event.
 */
@Registration(TransformPropagationPolicy.class)
public class TransformPropagationPolicy {
	/**
	 * The @DomainTransformPropagation of the event's object class (PERSISTENT if it has none).
	 */
	protected DomainTransformPropagation resolvePropagation(DomainTransformEvent event) {
		Class<?> objectClass = event.getObjectClass();
		DomainTransformPropagation propagation = objectClass == null ? null
				: objectClass.getAnnotation(DomainTransformPropagation.class);
		return propagation != null ? propagation
				: Default.class.getAnnotation(DomainTransformPropagation.class);
	}

	public boolean shouldPersistEventRecord(DomainTransformEvent event) {
		return true;
	}

	public boolean shouldPropagate(DomainTransformEvent event) {
		return true;
	}

	@DomainTransformPropagation(DomainTransformPropagation.PropagationType.PERSISTENT)
	private static class Default {
	}
}
