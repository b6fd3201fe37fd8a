// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.publication;

/**
 * Marks a content definition that is delivered by the local process (e.g.
 * written to a local file) rather than by a server.
 */
public interface HasLocalDelivery {
}
