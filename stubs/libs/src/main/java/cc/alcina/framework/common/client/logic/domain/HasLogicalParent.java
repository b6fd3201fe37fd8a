// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domain;

/**
 * An entity that belongs, for display and permissions, to another entity.
 */
public interface HasLogicalParent {
	Entity provideLogicalParent();
}
