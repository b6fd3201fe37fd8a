/*
 * Place for browsing cluster studies, built on ClusterPlace with ClusterStudySearchDefinition as
 * its search type. The nested tokenizer ties the ClusterStudy model and the "clusterstudy" prefix
 * to that place and definition.
 */
package com.zalrito.mobilitylab.cs.cluster.study;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.gwt.client.place.BindablePlaceTokenizer;

import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterPlace;
import com.zalrito.mobilitylab.cs.cluster.ClusterStudy;

@Permission(access = AccessLevel.EVERYONE)
public class ClusterStudyPlace
		extends ClusterPlace<ClusterStudySearchDefinition> {
	@Override
	protected ClusterStudySearchDefinition createSearchDefinition() {
		return new ClusterStudySearchDefinition();
	}

	/**
	 * This is the same model class that the search definition and the tokenizer report.
	 */
	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterStudy.class;
	}

	public static class ClusterStudyPlaceTokenizer extends
			BindablePlaceTokenizer<ClusterStudy, ClusterStudySearchDefinition, ClusterStudyPlace> {
		@Override
		public Class<ClusterStudy> getModelClass() {
			return ClusterStudy.class;
		}

		@Override
		public String getPrefix() {
			return "clusterstudy";
		}
	}
}
