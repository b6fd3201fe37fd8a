// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence;

import javax.persistence.EntityManager;

import cc.alcina.framework.common.client.csobjects.SearchResultsBase;
import cc.alcina.framework.common.client.search.SearchDefinition;

/**
 * Runs a search definition against the database. Implementations are
 * registered under {Searcher.class, the definition class}.
 */
public interface Searcher {
	SearchResultsBase search(SearchDefinition def, EntityManager entityManager);
}
