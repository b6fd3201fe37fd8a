/*
 * Builds the searchable fields offered when searching DomainTransformEventInfo records, and
 * supplies display names for criteria. createSearchables adds text, date, class, id,
 * related-object and archive searchables, several of them relabelled with withOverrideName.
 * criterionDisplayName gives the user criterion the same label as its searchable.
 */
package com.zalrito.mobilitylab.cs.search.domaintransformeventinfo;

import cc.alcina.framework.common.client.search.DateCriterion;
import cc.alcina.framework.common.client.search.LongCriterion;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.DateCriterionSearchable;
import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseLongCriterionPack;

import com.zalrito.mobilitylab.cs.misc.search.DomainTransformEventInfo;
import com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.trial.TrialObjectCriterionPack;

import java.util.ArrayList;
import java.util.List;

public class DomainTransformEventInfoSearchables
		extends FlatSearchable.HasSearchables<DomainTransformEventInfo> {
	@Override
	public List<FlatSearchable> createSearchables() {
		// No sort is applied to this list, so the add order below is the order returned.
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables.add(new DomainTransformEventInfoTextCriterionPack.PropertyNameCriterionSearchable());
		searchables.add(new DomainTransformEventInfoTextCriterionPack.NewStringValueCriterionSearchable());
		searchables.add(new DateCriterionSearchable(DateCriterion.class, "", "Date"));
		// Each related-object searchable is built from DomainTransformEventInfo.class.
		// withOverrideName then replaces the label derived from the class name with a short fixed
		// one.
		searchables.add(new ClassRefImplObjectCriterionPack.ClassRefImplObjectSearchable(DomainTransformEventInfo.class).withOverrideName("Class"));
		searchables.add(new ObjectIdSearchable());
		searchables.add(new StudyObjectCriterionPack.StudyObjectSearchable(DomainTransformEventInfo.class).withOverrideName("Study"));
		searchables.add(new SiteObjectCriterionPack.SiteObjectSearchable(DomainTransformEventInfo.class).withOverrideName("Site"));
		searchables.add(new StudySubjectObjectCriterionPack.StudySubjectObjectSearchable(DomainTransformEventInfo.class).withOverrideName("Subject"));
		searchables.add(new TrialObjectCriterionPack.TrialObjectSearchable(DomainTransformEventInfo.class).withOverrideName("Trial"));
		searchables.add(new MobilityLabUserObjectCriterionPack.MobilityLabUserObjectSearchable(DomainTransformEventInfo.class).withOverrideName("User"));
		searchables.add(new ArchiveCriterionPack.ArchiveSearchable());
		return searchables;
	}

	/**
	 * A MobilityLabUserObjectCriterion is shown as User, the same label its searchable gets above.
	 * Every other criterion falls back to the inherited display name.
	 */
	@Override
	public String criterionDisplayName(SearchCriterion criterion) {
		if (criterion instanceof MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion){
			return "User";
		}
		return super.criterionDisplayName(criterion);
	}

	/**
	 * Offers a LongCriterion under the label Id. LongCriterion is one of the types the
	 * definition's groups accept.
	 */
	public static class ObjectIdSearchable extends BaseLongCriterionPack.SubLongCriterionSearchable<LongCriterion> {
		public ObjectIdSearchable() {
			super(LongCriterion.class, "Id");
		}
	}
}
