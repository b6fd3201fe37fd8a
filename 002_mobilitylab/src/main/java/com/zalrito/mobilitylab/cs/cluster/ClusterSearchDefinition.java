/*
 * Abstract search definition, guarded by a root permission rule, whose subclasses name the cluster
 * model class they search.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.domain.search.BindableSearchDefinition;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Permission;

@Permission(access = AccessLevel.ROOT, rule = "RULE_SEARCH_CLUSTER_STUDIES")
public abstract class ClusterSearchDefinition extends BindableSearchDefinition {
	public abstract Class<? extends ClusterModel> modelClass();
}
