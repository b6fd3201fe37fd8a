// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

/**
 * Decides which transform errors a client ignores.
 */
public interface DomainTransformExceptionFilter {
	boolean ignore(DomainTransformException exception);
}
