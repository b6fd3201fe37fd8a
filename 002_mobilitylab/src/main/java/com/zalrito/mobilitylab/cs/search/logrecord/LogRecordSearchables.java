/*
 * Defines the five searchable fields for log records: text, message type, user, and a created-from
 * and created-to date pair. It also sets how their criteria are named and valued. The two display
 * overrides relabel the user and date criteria and render date values through
 * toStringWithDisplayName(false). Every other criterion falls through to the base behavior.
 */
package com.zalrito.mobilitylab.cs.search.logrecord;

import cc.alcina.framework.common.client.domain.search.criterion.CreatedFromCriterion;
import cc.alcina.framework.common.client.domain.search.criterion.CreatedToCriterion;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.gwt.client.entity.search.searchable.DateFromSearchable;
import cc.alcina.framework.gwt.client.entity.search.searchable.DateToSearchable;
import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.LogRecord;
import com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserObjectCriterionPack;

import java.util.ArrayList;
import java.util.List;

public class LogRecordSearchables
		extends FlatSearchable.HasSearchables<LogRecord> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables.add(
				new LogRecordTextCriterionPack.LogRecordTextCriterionSearchable());
		searchables.add(new LogRecordTypeSearchable());
		// Renames the user searchable to "User", the same label criterionDisplayName returns for
		// its criterion.
		searchables
				.add(new MobilityLabUserObjectCriterionPack.MobilityLabUserObjectSearchable(
						LogRecord.class).withOverrideName("User"));
		searchables.add(new DateFromSearchable());
		searchables.add(new DateToSearchable());
		// Unlike the integrity-constraint searchables, this list is not sorted, so it keeps the
		// order added.
		return searchables;
	}

	@Override
	public String criterionDisplayName(SearchCriterion criterion) {
		// The checks go by criterion type; a criterion matching none of the three gets the base
		// display name.
		if (criterion instanceof MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion) {
			return "User";
		} else if (criterion instanceof CreatedFromCriterion) {
			return "From";
		} else if (criterion instanceof CreatedToCriterion) {
			return "To";
		}
		return super.criterionDisplayName(criterion);
	}

	@Override
	public String criterionValue(SearchCriterion criterion) {
		// Date criteria are rendered with toStringWithDisplayName(false); every other criterion
		// gets the base value.
		if (criterion instanceof CreatedFromCriterion) {
			return ((CreatedFromCriterion) criterion)
					.toStringWithDisplayName(false);
		} else if (criterion instanceof CreatedToCriterion) {
			return ((CreatedToCriterion) criterion)
					.toStringWithDisplayName(false);
		}
		return super.criterionValue(criterion);
	}
}
