// Stand-in for the alcina framework enum of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform.spi;

/**
 * Who may do something, from least to most privileged (declaration order).
 */
public enum AccessLevel {
	EVERYONE, LOGGED_IN, GROUP, ADMIN_OR_OWNER, ADMIN, DEVELOPER, ROOT
}
