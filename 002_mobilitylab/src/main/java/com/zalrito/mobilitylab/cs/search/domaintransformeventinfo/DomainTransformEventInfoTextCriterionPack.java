/*
 * Groups the text searchables and the text handler for DomainTransformEventInfo searches. The
 * property searchable uses plain TextCriterion labelled Property, while the text searchable uses
 * NewStringValueCriterion labelled Text, so the two text filters serialize as different types.
 */
package com.zalrito.mobilitylab.cs.search.domaintransformeventinfo;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.misc.search.DomainTransformEventInfo;

public class DomainTransformEventInfoTextCriterionPack {
	public static class PropertyNameCriterionSearchable
			extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public PropertyNameCriterionSearchable() {
			super("", "Property");
		}
	}

	/**
	 * Extending SubTextCriterionSearchable lets this searchable name its own criterion class
	 * instead of the base TextCriterion.
	 */
	public static class NewStringValueCriterionSearchable extends
			BaseTextCriterionPack.SubTextCriterionSearchable<NewStringValueCriterion> {
		public NewStringValueCriterionSearchable() {
			super(NewStringValueCriterion.class, "", "Text");
		}
	}

	/**
	 * Handles TextCriterion for the DomainTransformEventInfo definition, to which it is bound
	 * through the inherited handlesSearchDefinition.
	 */
	public static class DomainTransformEventInfoTextCriterionHandler
			extends DomainTransformEventInfoCriterionHandler<TextCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, DomainTransformEventInfo> {
		@Override
		public boolean test(DomainTransformEventInfo o, String value) {
			return false;
		}
	}
}
