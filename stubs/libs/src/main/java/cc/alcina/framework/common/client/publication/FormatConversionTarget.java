// Stand-in for the alcina framework enum of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.publication;

/**
 * The format a rendered publication is delivered in (ZIP: the renderer's
 * output is a zip archive, delivered as it is).
 */
public enum FormatConversionTarget {
	ZIP
}
