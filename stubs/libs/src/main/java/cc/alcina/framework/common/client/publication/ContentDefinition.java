// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.publication;

/**
 * What a publication (report, export) is to contain; its type names the
 * publisher that renders it.
 */
public interface ContentDefinition {
	String getPublicationType();
}
