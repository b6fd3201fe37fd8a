/*
 * Navigation place for the cluster status view, which carries no parameters. Its tokenizer writes
 * nothing into the token and builds a fresh place from any token, so every status link resolves to
 * the same view.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.place.BasePlace;
import cc.alcina.framework.gwt.client.place.BasePlaceTokenizer;

@Permission(access = AccessLevel.ROOT, rule = "RULE_VIEW_CLUSTER_PLACE")
@Bean
public class ClusterStatusPlace extends BasePlace {
	public static class Tokenizer
			extends
			BasePlaceTokenizer<ClusterStatusPlace> {
		@Override
		protected ClusterStatusPlace getPlace0(String token) {
			ClusterStatusPlace place = new ClusterStatusPlace();
			return place;
		}

		@Override
		protected void getToken0(ClusterStatusPlace place) {
		}
	}

	public String toNameString() {
		return "Cluster status";
	}
}
