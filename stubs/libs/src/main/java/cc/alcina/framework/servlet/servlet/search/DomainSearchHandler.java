// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.servlet.servlet.search;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.domain.search.BindableSearchDefinition;
import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.domain.search.ModelSearchResults;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

/**
 * Runs searches over bindable models on the server. An entity search runs
 * over the domain (EntitySearchDefinition.search()); any other search runs
 * over the objects of the Source registered under (Source, queried bindable
 * class), filtered by the definition's criterion handlers. The results are
 * the definition's page, with the count over all pages.
 */
public class DomainSearchHandler {
	private static final DomainSearchHandler instance = new DomainSearchHandler();

	public static DomainSearchHandler get() {
		return instance;
	}

	public <B extends Bindable> ModelSearchResults<B>
			searchModel(BindableSearchDefinition def) {
		List<B> all;
		if (def instanceof EntitySearchDefinition) {
			all = (List<B>) ((EntitySearchDefinition) def).search();
		} else {
			Source<B> source = Registry.query(Source.class)
					.addKeys(def.queriedBindableClass()).impl();
			Stream<B> stream = DomainCriterionHandler.filter(def,
					source.stream(def));
			all = stream.collect(Collectors.toList());
		}
		long perPage = Math.max(1, def.getResultsPerPage());
		int from = (int) Math.min(all.size(), def.getPageNumber() * perPage);
		int to = (int) Math.min(all.size(), from + perPage);
		ModelSearchResults<B> results = new ModelSearchResults<>();
		results.setDef(def);
		results.setRecordCount(all.size());
		results.setQueriedResultObjects(new ArrayList<>(all.subList(from, to)));
		return results;
	}

	/**
	 * The objects a non-entity search runs over (registered by the
	 * application under the queried bindable class).
	 */
	public interface Source<B extends Bindable> {
		Stream<B> stream(BindableSearchDefinition def);
	}
}
