/*
 * Finds uploaded, valid recordings from actigraphy or passive-lumbar allocations that no home
 * trial covers yet, and pairs each one with the device allocation group it belongs to. Each
 * qualifying file must have exactly one candidate group, and that group's subject must not already
 * have a home trial that may cover the file. Every allocation in the group must also hold a file
 * that contains this file's date range. Each match yields a response holding the group and one
 * file per allocation, provided all of those files are valid.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.domain.DomainQuery;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.DatePair;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceMode;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class LocalDeviceDataFileHandler implements DeviceDataFileHandler {
	@Override
	public List<DeviceDataFileHandlerResponse> getConvertibleRecordings() {
		List<DeviceDataFileHandlerResponse> ddfhRespones = new ArrayList<>();
		DomainQuery<Trial> passiveTrialQuery = Domain.query(Trial.class).sorted(Entity.EntityComparator.REVERSED_INSTANCE);;
		passiveTrialQuery.filter(t -> t.getTestName().equals("Actigraphy") || t.getTestName().equals("Passive Lumbar"));
		
		DomainQuery<DeviceAllocationGroup> dagQuery = Domain.query(DeviceAllocationGroup.class);
		dagQuery.filter(dag -> dag.getDeviceAllocationConfiguration().getDeviceMode().equals(DeviceMode.ACTIGRAPHY)
				|| dag.getDeviceAllocationConfiguration().getDeviceMode().equals(DeviceMode.PASSIVE_LUMBAR));
		
		DomainQuery<DeviceDataFile> ddfQuery = Domain.query(DeviceDataFile.class);
		// Files with no allocation are excluded; the mode filter below reads through the
		// allocation to its group's configuration.
		ddfQuery.filter(ddf -> ddf.getDeviceAllocation() != null);
		ddfQuery.filter(ddf -> ddf.getDeviceAllocation().getDeviceAllocationGroup().getDeviceAllocationConfiguration().getDeviceMode().equals(DeviceMode.ACTIGRAPHY)
				|| ddf.getDeviceAllocation().getDeviceAllocationGroup().getDeviceAllocationConfiguration().getDeviceMode().equals(DeviceMode.PASSIVE_LUMBAR));
		ddfQuery.filter(ddf -> ddf.isUploadCompleted()); //only uploaded
		ddfQuery.filter(ddf -> ddf.provideIsValid()); //only valid DeviceDataFiles
		
		//okay we've queried stuff now iterate through DeviceDataFiles and check Trial start/stop dates
		for (DeviceDataFile ddf : ddfQuery.list()) {
			// Candidate groups for both modes are merged into one set. More than one candidate
			// makes checkState throw an IllegalStateException that names the file and the groups,
			// which ends the whole scan.
			Set<DeviceAllocationGroup> possibleGroups = ddf.provideDeviceAllocationGroupsThatMayCoverThisDeviceDataFile(DeviceMode.ACTIGRAPHY);
			possibleGroups.addAll(ddf.provideDeviceAllocationGroupsThatMayCoverThisDeviceDataFile(DeviceMode.PASSIVE_LUMBAR));
			Preconditions.checkState(possibleGroups.size() < 2, Ax.format("Multiple possible DAGs for Actigraphy/Passive Lumbar Device Data File %s: %s", 
					ddf, possibleGroups));
			// A file that no group may cover is skipped.
			if (possibleGroups.isEmpty()) {
				continue;
			}
			DeviceAllocationGroup dag = possibleGroups.iterator().next();
			StudySubject subject = dag.getStudySubject();
			
			//if we've already converted this sheet, continue
			List<Trial> possibleExistingTrials = 
					ddf.provideTrialsThatMayCoverThisDeviceDataFile(Trial.TrialRecordingType.HOME)
					.stream()
					.filter(t -> t.getStudySubject().equals(subject))					
					.collect(Collectors.toList());
			
			
			// A home trial of the same subject that may cover this file means the file was already
			// converted, so it is skipped.
			if (!possibleExistingTrials.isEmpty()) {
				continue;
			}
			DatePair dateRange = ddf.provideStartEndDateRange();
			
			//if this ddf doesn't overlap with everything in the dag, it's no match
			if (!dag.provideDeviceAllocations().stream()
															.allMatch(da -> da.provideDeviceDataFileContainingDateRange(dateRange).isPresent())) {
				continue;
			}
			// The allMatch above has already found each lookup present, so get is called directly,
			// giving one file per allocation in allocation order.
			List<DeviceDataFile> overlappingDeviceDataFiles = dag.getDeviceAllocations().stream()
																																		.map(da -> da.provideDeviceDataFileContainingDateRange(dateRange).get())
																																		.collect(Collectors.toList());
			// The query only checked the triggering file for validity, so each companion file is
			// checked here; one invalid file drops the whole match.
			boolean groupHasValidDdfs = true;
			
			Date earliestOverlap = null;
			Date latestOverlap = null;
			for (DeviceDataFile ddfCmp : overlappingDeviceDataFiles) {
				if (!ddfCmp.provideIsValid()) {
					groupHasValidDdfs = false;
				}
				if (earliestOverlap == null) {
					earliestOverlap = ddfCmp.getRecordingStart();
				} else {
					if (ddfCmp.getRecordingStart().getTime() > earliestOverlap.getTime()) {
						earliestOverlap = ddfCmp.getRecordingStart();
					}
				}
				if (latestOverlap == null) {
					latestOverlap = ddfCmp.getRecordingEnd();
				} else {
					if (ddfCmp.getRecordingEnd().getTime() < latestOverlap.getTime()) {
						latestOverlap = ddfCmp.getRecordingEnd();
					}
				}
			}
			if (groupHasValidDdfs) {
				DeviceDataFileHandlerResponse response = new DeviceDataFileHandlerResponse();
				response.setDeviceDataFiles(overlappingDeviceDataFiles);
				response.setMatchingDag(dag);
				ddfhRespones.add(response);
			}
		}
		return ddfhRespones;
	}
}
