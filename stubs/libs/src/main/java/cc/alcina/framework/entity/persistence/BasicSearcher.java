// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import cc.alcina.framework.common.client.csobjects.SearchResultsBase;
import cc.alcina.framework.common.client.search.CriteriaGroup;
import cc.alcina.framework.common.client.search.EqlWithParameters;
import cc.alcina.framework.common.client.search.SearchDefinition;
import cc.alcina.framework.common.client.search.SingleTableSearchDefinition;

/**
 * Runs a SingleTableSearchDefinition as JPQL: the rows (alias t) of the
 * definition's result class matching the conditions of all criteria groups
 * (values as positional parameters), ordered, one page at a time.
 * getEqlWithParameters() gives the query after "from Class t" (joins, where
 * and order clauses); subclasses may rewrite it.
 */
public class BasicSearcher implements Searcher {
	@Override
	public SearchResultsBase search(SearchDefinition def,
			EntityManager entityManager) {
		return searchWithTemp(def, entityManager, new ArrayList());
	}

	/**
	 * Runs the search, putting the page's rows into tempResults; the returned
	 * results hold the same rows, the page number and the total count.
	 */
	public SearchResultsBase searchWithTemp(SearchDefinition def,
			EntityManager entityManager, List tempResults) {
		SingleTableSearchDefinition sdef = (SingleTableSearchDefinition) def;
		String entityName = sdef.resultClass().getSimpleName();
		EqlWithParameters countEql = getEqlWithParameters(sdef, false);
		Query countQuery = entityManager.createQuery(
				"select count(t) from " + entityName + " t "
						+ numberParameters(countEql.eql));
		setParameters(countQuery, countEql);
		int total = ((Number) countQuery.getSingleResult()).intValue();
		EqlWithParameters eql = getEqlWithParameters(sdef, true);
		Query query = entityManager
				.createQuery("select t from " + entityName + " t "
						+ numberParameters(eql.eql));
		setParameters(query, eql);
		int perPage = Math.max(1, sdef.getResultsPerPage());
		query.setFirstResult(sdef.getPageNumber() * perPage);
		query.setMaxResults(perPage);
		tempResults.addAll(query.getResultList());
		SearchResultsBase results = new SearchResultsBase();
		results.setSearchDefinition(def);
		results.setPageNumber(sdef.getPageNumber());
		results.setTotalResultCount(total);
		results.setResults(new ArrayList(tempResults));
		return results;
	}

	/**
	 * " where (group conditions) and ... [order by t.property asc|desc]".
	 */
	protected EqlWithParameters getEqlWithParameters(
			SingleTableSearchDefinition sdef, boolean withOrderClause) {
		EqlWithParameters result = new EqlWithParameters();
		List<String> conditions = new ArrayList<>();
		for (CriteriaGroup group : sdef.getCriteriaGroups()) {
			EqlWithParameters groupEql = group.eql();
			if (!groupEql.isEmpty()) {
				conditions.add("(" + groupEql.eql.trim() + ")");
				result.parameters.addAll(groupEql.parameters);
			}
		}
		StringBuilder eql = new StringBuilder();
		if (!conditions.isEmpty()) {
			eql.append(" where ").append(String.join(" and ", conditions));
		}
		if (withOrderClause && sdef.getOrderPropertyName() != null) {
			eql.append(" ORDER BY t.").append(sdef.getOrderPropertyName())
					.append(sdef.isOrderAscending() ? " asc" : " desc");
		}
		result.eql = eql.toString();
		return result;
	}

	/**
	 * The JPQL with its "?" marks numbered in order (?1, ?2, ...).
	 */
	private String numberParameters(String eql) {
		int position = 1;
		StringBuilder numbered = new StringBuilder();
		for (char c : eql.toCharArray()) {
			numbered.append(c);
			if (c == '?') {
				numbered.append(position++);
			}
		}
		return numbered.toString();
	}

	private void setParameters(Query query, EqlWithParameters eql) {
		for (int idx = 0; idx < eql.parameters.size(); idx++) {
			query.setParameter(idx + 1, eql.parameters.get(idx));
		}
	}
}
