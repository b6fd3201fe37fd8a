// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.publication;

/**
 * The model a content handler prepares for a publication; the renderer
 * registered for its class renders it.
 */
public interface PublicationContent {
}
