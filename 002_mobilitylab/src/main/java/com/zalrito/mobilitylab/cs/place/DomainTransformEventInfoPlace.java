/*
 * Place titled Audit Log over DomainTransformEventInfo records. Unlike the entity places, it
 * extends BindablePlace directly and its tokenizer is a BindablePlaceTokenizer, so it declares the
 * Auditors group permission and the Bean marker itself instead of sitting under MxEntityPlace. The
 * place supplies the search definition and the display name, and the tokenizer supplies the dotted
 * prefix and the model class.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.place.BindablePlace;
import cc.alcina.framework.gwt.client.place.BindablePlaceTokenizer;

import com.zalrito.mobilitylab.cs.misc.search.DomainTransformEventInfo;
import com.zalrito.mobilitylab.cs.search.domaintransformeventinfo.DomainTransformEventInfoSearchDefinition;

@Permission(access = AccessLevel.GROUP, rule = "Auditors")
@Bean
public class DomainTransformEventInfoPlace extends
		BindablePlace<DomainTransformEventInfoSearchDefinition> {
	@Override
	protected DomainTransformEventInfoSearchDefinition createSearchDefinition() {
		return new DomainTransformEventInfoSearchDefinition();
	}

	@Override
	public String toNameString() {
		return "Audit Log";
	}

	public static class DomainTransformEventInfoPlaceTokenizer extends
			BindablePlaceTokenizer<DomainTransformEventInfo, DomainTransformEventInfoSearchDefinition, DomainTransformEventInfoPlace> {
		@Override
		public String getPrefix() {
			return "audit.log";
		}

		@Override
		public Class<DomainTransformEventInfo> getModelClass() {
			return DomainTransformEventInfo.class;
		}
	}
}
