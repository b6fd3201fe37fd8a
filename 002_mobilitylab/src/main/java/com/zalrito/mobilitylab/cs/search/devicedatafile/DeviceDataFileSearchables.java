/*
 * Builds the list of searchables offered when searching DeviceDataFile entities: file name,
 * contents, type, device, a creation-date range and lower and upper size bounds. Their criteria
 * correspond to the criterion types accepted by the criteria group of
 * DeviceDataFileSearchDefinition.
 */
package com.zalrito.mobilitylab.cs.search.devicedatafile;

import cc.alcina.framework.gwt.client.entity.search.searchable.DateFromSearchable;
import cc.alcina.framework.gwt.client.entity.search.searchable.DateToSearchable;
import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

import java.util.ArrayList;
import java.util.List;

public class DeviceDataFileSearchables
		extends FlatSearchable.HasSearchables<DeviceDataFile> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables.add(new DeviceDataFileFileNameCriterionPack.Searchable());
		searchables
				.add(new DeviceDataFileFileContentsCriterionPack.Searchable());
		searchables.add(new DeviceDataFileTypeCriterionPack.Searchable());
		searchables.add(
				new com.zalrito.mobilitylab.cs.search.device.DeviceObjectCriterionPack.DeviceObjectSearchable(
						DeviceDataFile.class));
		searchables.add(new DateFromSearchable("Creation date", "From"));
		searchables.add(new DateToSearchable("Creation date", "Until"));
		searchables.add(new DeviceDataFileMinSizeCriterionPack.Searchable());
		searchables.add(new DeviceDataFileMaxSizeCriterionPack.Searchable());
		// Sorting with a null comparator uses the searchables' natural ordering, so the order they
		// were added in above does not decide the final order.
		searchables.sort(null);
		return searchables;
	}
}
