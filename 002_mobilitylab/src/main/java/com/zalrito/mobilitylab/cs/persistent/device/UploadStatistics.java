/*
 * Builds upload-progress figures at one of three levels: a single device, a study, or a trial. The
 * device form reads that device's data files and their chunks. The study form sums the device
 * statistics of every readable device whose latest allocation is in that study, using accumulate.
 * The trial form covers the files of the trial's single allocation group that fall within the
 * trial's date range. Rates come from the bytes of chunks created in the last 60 seconds.
 */
package com.zalrito.mobilitylab.cs.persistent.device;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.DatePair;

import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Field access serialises every field, including the private totals, except the excluded entity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class UploadStatistics {
	@XmlTransient
	public MxEntity entity;

	public int uploadedFileCount;

	public long uploadedFileBytes;

	public int uploadSessionIncompleteFileCount;

	public long uploadSessionIncompleteFileBytes;

	public int uploadSessionFileCount;

	public long uploadSessionFileBytes;

	public Date uploadSessionDate;

	/**
	 * Last-minute bytes divided by 60: 6,000,000 bytes gives 100,000 per second.
	 */
	public int uploadBytesPerSecond;

	public long uploadSessionUploadedBytes;

	public long uploadSessionUploadedBytesLastMinute;

	public long deviceId;

	public String deviceDeviceId;

	public String mostRecentAllocationTo;

	/**
	 * Stays 0 unless the latest allocation has a subject, so devices with no subject never match a
	 * study.
	 */
	public long mostRecentStudyId;

	public int deviceCount;

	public long id;

	public String identifier;

	private int fileCount;

	private long fileBytes;

	public UploadStatistics() {
	}

	public UploadStatistics(Device device) {
		this.entity = device;
		deviceId = device.getId();
		deviceDeviceId = device.getDeviceId();
		this.identifier = deviceDeviceId;
		// Among non-deleted allocations, the reversed comparator puts the one whose group starts
		// last first.
		Optional<DeviceAllocation> mostRecentAllocation = device.getDeviceAllocations().stream()
				.filter(MxEntity::provideNotDeleted)
				.sorted(Comparator
						.comparing((DeviceAllocation alloc) -> alloc.getDeviceAllocationGroup().getFrom()).reversed())
				.findFirst();
		if (mostRecentAllocation.isPresent()) {
			DeviceAllocationGroup group = mostRecentAllocation.get().getDeviceAllocationGroup();
			// A group with no subject is reported by the user who created it, and leaves the study
			// id at 0.
			if (group.getStudySubject() != null) {
				mostRecentAllocationTo = group.getStudySubject().getPublicID();
				mostRecentStudyId = group.getStudySubject().provideStudy().getId();
			} else {
				mostRecentAllocationTo = Ax.format("No subject - creating user %s",
						group.getCreatingUser().toIdNameString());
			}
		} else {
			mostRecentAllocationTo = "(Never allocated)";
		}
		// Pending bytes and files are taken from the attached files. A file counts as incomplete
		// when its not-uploaded bytes exceed 0.
		List<DeviceDataFile> sessionDataFiles = device.provideAttachedDataFiles();
		long incompleteFileBytes = sessionDataFiles.stream()
				.map(DeviceDataFile::provideNotUploadedBytes)
				.collect(Collectors.summingLong(l -> l));
		int incompleteFilesCount = (int) sessionDataFiles.stream()
				.map(DeviceDataFile::provideNotUploadedBytes).filter(l -> l > 0).count();
		this.uploadSessionIncompleteFileCount = incompleteFilesCount;
		// Session totals are copied from the device's stored fields rather than derived from the
		// files.
		this.uploadSessionFileCount = device.getUploadSessionIncompleteFileCount();
		this.uploadSessionIncompleteFileBytes = incompleteFileBytes;
		this.uploadSessionFileBytes = device.getUploadSessionIncompleteFileBytes();
		this.uploadSessionDate = device.getUploadSessionDate();
		// Counts only chunks created strictly after the session date.
		Date cutoff = uploadSessionDate;
		this.uploadSessionUploadedBytes = sessionDataFiles.stream()
				.map(DeviceDataFile::getChunks).flatMap(Collection::stream)
				.filter(ddc -> ddc.getCreationDate().after(cutoff))
				.collect(Collectors.summingLong(DeviceDataChunk::provideLength));
		// Marks the start of a 60-second window (60 × 1000 ms) ending now.
		Date cutoff_a = new Date(System.currentTimeMillis()-60*1000 );
		this.uploadSessionUploadedBytesLastMinute = sessionDataFiles.stream()
				.map(DeviceDataFile::getChunks).flatMap(Collection::stream)
				.filter(ddc -> ddc.getCreationDate().after(cutoff_a))
				.collect(Collectors.summingLong(DeviceDataChunk::provideLength));
		this.uploadBytesPerSecond= (int) (uploadSessionUploadedBytesLastMinute/60L);
		// provideAllDataFiles is called once per total because each result is a stream, which can
		// be consumed only once.
		uploadedFileCount = (int) device.provideAllDataFiles()
				.filter(DeviceDataFile::isUploadCompleted).count();
		uploadedFileBytes = device.provideAllDataFiles().map(DeviceDataFile::provideUploadedBytes)
				.collect(Collectors.summingLong(l -> l));
		fileBytes=device.provideAllDataFiles()
				.collect(Collectors.summingLong(DeviceDataFile::getLength));
		fileCount=(int) device.provideAllDataFiles().count();
		deviceCount=1;
	}
	/**
	 * deviceCount starts at 0 and rises once per accumulated device. Identifier fields of the
	 * per-device statistics are not carried over.
	 */
	public UploadStatistics(Study study) {
		this.entity = study;
		this.identifier = study.getName();
		mostRecentAllocationTo = "(Multiple devices)";
		Device.stream()
				.filter(PermissionsManager::hasReadPermission)
				.filter(Device::provideHasUploadStatistics)
				.map(Device::toUploadStatistics)
				.filter(stat->stat.mostRecentStudyId==study.getId())
				.forEach(this::accumulate);
	}
	/**
	 * Adds the matching files to the caller's allocatedFiles set. This throws unless exactly one
	 * allocation group may cover the trial.
	 */
	public UploadStatistics(Trial trial, Set<DeviceDataFile> allocatedFiles) {
		this.id=trial.getId();
		this.entity = trial;
		this.identifier = Ax.format("%s : %s", trial.getStudySubject().getPublicID(),
				trial.displayName());
		Set<DeviceAllocationGroup> deviceAllocationGroups = trial
				.provideDeviceAllocationGroupsThatMayCoverThisTrial();
		if (deviceAllocationGroups.size() != 1) {
			// FIXME - uploadstats - trial - deal with multiple groups (really? If we
			// create trials correctly, this should not be -possible-
			throw new UnsupportedOperationException();
		}
		DatePair range = trial.provideStartEndDateRange();
		DeviceAllocationGroup allocationGroup = deviceAllocationGroups.iterator().next();
		deviceCount = allocationGroup.provideDeviceAllocations().size();
		// Files must be valid and must contain the trial's date range, checked with the true flag
		// of containsDateRange.
		List<DeviceDataFile> files = allocationGroup.getDeviceAllocations().stream()
				.flatMap(allocation -> allocation.provideDeviceDataFilesForRange(range).stream())
				.filter(DeviceDataFile::provideIsNotInvalid)
				.filter(ddf -> ddf.containsDateRange(range, true)).collect(Collectors.toList());
		allocatedFiles.addAll(files);
		long incompleteFileBytes = files.stream()
				.map(DeviceDataFile::provideNotUploadedBytes).collect(Collectors.summingLong(l -> l));
		int incompleteFilesCount = (int) files.stream()
				.map(DeviceDataFile::provideNotUploadedBytes).filter(l -> l > 0).count();
		this.uploadSessionIncompleteFileCount = incompleteFilesCount;
		this.uploadSessionFileCount = files.size();
		this.uploadSessionIncompleteFileBytes = incompleteFileBytes;
		// counts every chunk, with no session cutoff
		this.uploadSessionUploadedBytes = files.stream()
				.map(DeviceDataFile::getChunks)
				.flatMap(Collection::stream)
				.collect(Collectors.summingLong(DeviceDataChunk::provideLength));
		Date cutoff_a=new Date(System.currentTimeMillis()-60*1000 );
		this.uploadSessionUploadedBytesLastMinute=files.stream()
				.map(DeviceDataFile::getChunks)
				.flatMap(Collection::stream)
				.filter(ddc -> ddc.getCreationDate().after(cutoff_a))
				.collect(Collectors.summingLong(DeviceDataChunk::provideLength));
		this.uploadBytesPerSecond= (int) (uploadSessionUploadedBytesLastMinute/60L);
		uploadedFileCount = (int) files.stream().filter(DeviceDataFile::isUploadCompleted).count();
		fileBytes=  files.stream()
				.collect(Collectors.summingLong(DeviceDataFile::getLength));
		fileCount=(int) files.stream().count();
		uploadedFileBytes = files.stream().map(DeviceDataFile::provideUploadedBytes)
				.collect(Collectors.summingLong(l -> l));
		// Session bytes here equal the bytes already uploaded, unlike the device form, which reads
		// them from the device.
		uploadSessionFileBytes = uploadedFileBytes;
	}

	/**
	 * Sums counts and rates field by field, so two devices at 100 bytes per second give 200.
	 * deviceCount rises by one per call whatever s.deviceCount holds. The private totals are
	 * summed too, but identifiers and study ids are not.
	 */
	public void accumulate(UploadStatistics s) {
		uploadedFileCount += s.uploadedFileCount;
		fileCount+=s.fileCount;
		fileBytes+=s.fileBytes;
		uploadedFileBytes += s.uploadedFileBytes;
		uploadSessionIncompleteFileCount += s.uploadSessionIncompleteFileCount;
		uploadSessionIncompleteFileBytes += s.uploadSessionIncompleteFileBytes;
		uploadSessionFileCount += s.uploadSessionFileCount;
		uploadSessionFileBytes += s.uploadSessionFileBytes;
		uploadBytesPerSecond +=s.uploadBytesPerSecond;
		uploadSessionUploadedBytes += s.uploadSessionUploadedBytes;
		uploadSessionUploadedBytesLastMinute += s.uploadSessionUploadedBytesLastMinute;
		deviceCount++;
	}

	/**
	 * Reports the session file count and bytes, which in the device form come from the device's
	 * stored incomplete totals.
	 */
	public String toInitialSessionString() {
		return Ax.format("Device %s::%s - to upload: %s files - %s bytes", deviceId, deviceDeviceId,
				uploadSessionFileCount, uploadSessionFileBytes);
	}
}
