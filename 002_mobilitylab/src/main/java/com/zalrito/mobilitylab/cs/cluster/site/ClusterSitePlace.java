/*
 * Sets up the navigable place for cluster sites. It supplies a new site search definition and
 * names ClusterSite as its model. The nested tokenizer converts the place to and from tokens under
 * the clustersite prefix.
 */
package com.zalrito.mobilitylab.cs.cluster.site;

import cc.alcina.framework.gwt.client.place.BindablePlaceTokenizer;

import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterPlace;
import com.zalrito.mobilitylab.cs.cluster.ClusterSite;

public class ClusterSitePlace
		extends
		ClusterPlace<ClusterSiteSearchDefinition> {
	@Override
	protected ClusterSiteSearchDefinition createSearchDefinition() {
		return new ClusterSiteSearchDefinition();
	}

	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterSite.class;
	}

	public static class ClusterSitePlaceTokenizer
			extends
			BindablePlaceTokenizer<ClusterSite, ClusterSiteSearchDefinition, ClusterSitePlace> {
		public Class<ClusterSite> getModelClass() {
			return ClusterSite.class;
		}

		/**
		 * Token prefix for site places, kept apart from the membership and role prefixes.
		 */
		public String getPrefix() {
			return "clustersite";
		}
	}
}
