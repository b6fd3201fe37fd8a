// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

/**
 * Told of each DomainTransformEvent (and of each change of its commit type)
 * by the TransformManager it is registered with.
 */
@FunctionalInterface
public interface DomainTransformListener {
	void domainTransform(DomainTransformEvent evt)
			throws DomainTransformException;
}
