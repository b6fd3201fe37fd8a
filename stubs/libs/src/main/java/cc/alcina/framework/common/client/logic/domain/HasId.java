// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domain;

/**
 * An object with a persistent (long) id; 0 means not yet persisted.
 */
public interface HasId {
	long getId();

	void setId(long id);
}
