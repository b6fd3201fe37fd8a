/*
 * Base navigation place for browsing one kind of cluster model, optionally narrowed to one
 * instance and one id. Its labels come from the model class that each subclass names, so titles
 * follow the model type.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.FormatBuilder;
import cc.alcina.framework.gwt.client.place.BindablePlace;

@Permission(access = AccessLevel.ROOT, rule = "RULE_VIEW_CLUSTER_PLACE")
@Bean
public abstract class ClusterPlace<SD extends ClusterSearchDefinition>
		extends BindablePlace<SD> {
	private String instanceName;

	public String getInstanceName() {
		return this.instanceName;
	}

	public abstract Class<? extends ClusterModel> modelClass();

	/**
	 * Takes the first "Cluster" out of the model class's simple name and pluralises the remainder
	 * with a count of 0, giving for example the plural of "Study" for ClusterStudy.
	 */
	public String provideCategoryString() {
		return CommonUtils.pluralise(
				modelClass().getSimpleName().replaceFirst("Cluster", ""), 0,
				false);
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String toNameString() {
		return provideCategoryString();
	}

	/**
	 * Joins the parts with " - " and skips blank ones, so category X, instance "east" and id 0
	 * give "X - east", while id 7 adds " - 7".
	 */
	public String toTitleString() {
		FormatBuilder fb = new FormatBuilder().separator(" - ");
		fb.append(provideCategoryString());
		fb.appendIfNotBlank(getInstanceName());
		fb.appendIfNotBlank(id == 0 ? "" : String.valueOf(id));
		return fb.toString();
	}
}
