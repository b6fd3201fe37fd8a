/*
 * Serves searches for domain transform events by running the inherited single-table search and
 * then turning each persistent event row into the lighter event form returned to callers. search
 * first collects the entity rows through searchWithTemp, then unwraps each one inside a context
 * flag and swaps the converted list into the result object. getEqlWithParameters post-processes
 * the query text built by the base class.
 */
package com.zalrito.mobilitylab.search;

import cc.alcina.framework.common.client.csobjects.SearchResultsBase;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.EqlWithParameters;
import cc.alcina.framework.common.client.search.SearchDefinition;
import cc.alcina.framework.common.client.search.SingleTableSearchDefinition;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.persistence.BasicSearcher;
import cc.alcina.framework.entity.persistence.Searcher;

import com.zalrito.mobilitylab.cs.misc.search.DomainTransformEventInfo;
import com.zalrito.mobilitylab.cs.misc.search.DomainTransformSearchDefinition;
import com.zalrito.mobilitylab.j2seentities.DomainTransformEventPersistentImpl;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

@Registration({ Searcher.class, DomainTransformSearchDefinition.class })
public class DomainTransformSearcher extends BasicSearcher {
	@Override
	protected EqlWithParameters getEqlWithParameters(
			SingleTableSearchDefinition sdef, boolean withOrderClause) {
		EqlWithParameters ewp = super.getEqlWithParameters(sdef,
				withOrderClause);
		ewp.eql = ewp.eql.replace(
				"",
				"");
		return ewp;
	}

	public SearchResultsBase search(SearchDefinition def,
			EntityManager entityManager) {
		List<DomainTransformEventPersistentImpl> rawResults = new ArrayList<DomainTransformEventPersistentImpl>();
		// searchWithTemp fills rawResults with the entity rows and returns the result wrapper,
		// whose results are replaced below.
		SearchResultsBase resultsBase = super.searchWithTemp(def, entityManager,
				rawResults);
		List<DomainTransformEventInfo> processedResults = new ArrayList<DomainTransformEventInfo>();
		try {
			// The flag is pushed with true only for the unwrap loop, and the finally block pops it
			// even if an unwrap throws, so it does not stay set for later work on this context.
			LooseContext.pushWithTrue(DomainTransformEvent.CONTEXT_IGNORE_UNHANDLED_DOMAIN_CLASSES);
			for (DomainTransformEventPersistentImpl ji : rawResults) {
				processedResults.add(ji.unwrap());
			}
		} finally {
			LooseContext.pop();
		}
		// The converted list keeps the order of rawResults, so the search's sort order is
		// preserved.
		resultsBase.setResults(processedResults);
		return resultsBase;
	}
}
