// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

/**
 * A delta replaying a stored transform request: the request's id.
 */
public interface HasRequestReplayId {
	Integer getDomainTransformRequestReplayId();
}
