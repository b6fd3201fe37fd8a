// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.reflection.misc;

/*
 * Registry key for property sets stored per user.
 */
public interface PerUserProperties {
}
