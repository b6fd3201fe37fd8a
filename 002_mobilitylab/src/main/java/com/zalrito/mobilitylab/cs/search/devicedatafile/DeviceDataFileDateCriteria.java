/*
 * Date-range filtering for DeviceDataFile searches. One generic handler turns a DateCriterion into
 * a predicate over files. Two empty subclasses bind that shared logic to the created-from and
 * created-to criteria.
 */
package com.zalrito.mobilitylab.cs.search.devicedatafile;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.common.client.domain.search.SearchHandlerUtil;
import cc.alcina.framework.common.client.domain.search.criterion.CreatedFromCriterion;
import cc.alcina.framework.common.client.domain.search.criterion.CreatedToCriterion;
import cc.alcina.framework.common.client.search.DateCriterion;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

import java.util.function.Predicate;

public class DeviceDataFileDateCriteria {
	public static abstract class DeviceDataFileDateCriterionHandler<DC extends DateCriterion>
			extends DeviceDataFileCriterionHandler<DC> {
		@Override
		public DomainFilter getFilter(DC sc) {
			// When no date has been chosen, no filter is built for this criterion.
			if (sc.getValue() == null) {
				return null;
			}
			return new DomainFilter(new Predicate<DeviceDataFile>() {
				@Override
				public boolean test(DeviceDataFile o) {
					// A file without a recording start is judged by its last modification date.
					// The criterion itself is passed to allowDate, so any from/to difference rests
					// with that call.
					return SearchHandlerUtil.allowDate(sc,
							o.getRecordingStart() != null
									? o.getRecordingStart()
									: o.getLastModificationDate(),
							false);
				}
			});
		}
	}

	public static class DeviceDataFileDate_CreatedFromCriterionHandler
			extends DeviceDataFileDateCriterionHandler<CreatedFromCriterion> {
	}

	public static class DeviceDataFileDate_CreatedToCriterionHandler
			extends DeviceDataFileDateCriterionHandler<CreatedToCriterion> {
	}
}
