// Stand-in for the alcina framework enum of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.publication;

/**
 * How a publication reaches the user.
 */
public enum ContentDeliveryType {
	PRINT, DOWNLOAD
}
