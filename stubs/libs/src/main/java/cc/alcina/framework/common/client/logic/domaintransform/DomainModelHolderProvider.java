// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

/**
 * Gives access to the current DomainModelHolder.
 */
public interface DomainModelHolderProvider<H extends DomainModelHolder> {
	H getDomainModelHolder();
}
