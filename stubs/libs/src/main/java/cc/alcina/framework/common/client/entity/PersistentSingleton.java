// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.entity;

/**
 * Marks a bean of which one instance is stored (per installation or user).
 */
public interface PersistentSingleton {
}
