// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.csobjects;

/**
 * Marks a type whose instances can be rows of a search result.
 */
public interface SearchResult {
}
