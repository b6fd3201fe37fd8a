/*
 * Holds the persistent record of one file read from a measuring device: which device produced it,
 * which dock held it, its type, size, recording time window, validity and upload progress.
 * fromDeviceAndFile fills a record from a filesystem file, parsing the source device id out of the
 * file name. toDetachedForm makes a standalone copy, and ensure merges such a copy back into the
 * domain inside a transaction, matching it by device id, dock id and file name. That lookup goes
 * through the static ddfForDeviceIdDockIdAndName strategy, which must be assigned before ensure or
 * forDeviceIdDockIdAndName is called. Upload progress is not stored as a number but derived from
 * the byte ranges of the attached chunks.
 */
package com.zalrito.mobilitylab.cs.persistent.device;

import cc.alcina.framework.common.client.actions.instances.DownloadAction;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.domain.TransactionEnvironment;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.DomainProperty;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.Modal;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.Mode;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.PropertyEnum;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.reflection.ClassReflector;
import cc.alcina.framework.common.client.util.Al;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.DatePair;
import cc.alcina.framework.common.client.util.LongPair;

import com.zalrito.mobilitylab.cs.actions.DeleteUploadedDataAction;
import com.zalrito.mobilitylab.cs.persistent.DateFormats;
import com.zalrito.mobilitylab.cs.persistent.HasStudySubject;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.Util;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Mapped to table devicedatafile with ids drawn from the devicedatafile_id_seq sequence. Create
 * and delete need admin access; read and write need admin access or the named study-subject rules.
 * Instances offer the download and delete-uploaded-data actions.
 */
@Entity
@Table(name = "devicedatafile")
@Bean
@SequenceGenerator(name = "devicedatafile_id_seq", sequenceName = "devicedatafile_id_seq")
@ObjectPermissions(
	create = @Permission(access = AccessLevel.ADMIN),
	read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_READ"),
	write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"),
	delete = @Permission(access = AccessLevel.ADMIN))
@ModalDisplay.RequireSpecified(Mode.MULTIPLE_ANY)
@ObjectActions({ @Action(actionClass = DownloadAction.class), @Action(actionClass = DeleteUploadedDataAction.class) })
public class DeviceDataFile extends MxEntity<DeviceDataFile> implements HasStudySubject {
	// Matched by suffix with String.endsWith, so the check is case-sensitive: "a.APDM" is not
	// accepted.
	public static List<String> allowedFileExtensions = Arrays.asList(".apdm", ".log", ".ini", ".flight");

	// Lookup strategy used by forDeviceIdDockIdAndName and hence by ensure; it is null until
	// assigned, and calling either method before that throws NullPointerException.
	public static DdfForDeviceIdDockIdAndName ddfForDeviceIdDockIdAndName;

	// Goes through Domain.create, unlike the plain constructor, which toDetachedForm and
	// fromDeviceAndFile use for standalone copies.
	public static DeviceDataFile create() {
		return Domain.create(DeviceDataFile.class);
	}

	// Merges a detached copy into the domain. It reuses the existing record with the same device
	// id, dock id and file name, or creates one, then copies the plain properties and commits.
	// nonDomain.getDevice() must be non-null; a null dock is carried through as null.
	public static DeviceDataFile ensure(DeviceDataFile nonDomain) {
		return TransactionEnvironment.withDomain(() -> {
			DeviceDataFile dataFile = forDeviceIdDockIdAndName(nonDomain.getDevice().getDeviceId(),
					nonDomain.getDock() == null ? null : nonDomain.getDock().getDeviceId(), nonDomain.getFileName());
			if (dataFile == null) {
				dataFile = create();
			}
			// id and localId are skipped so the domain file keeps its own identity. device and dock
			// are skipped so the detached devices are never attached; Device.ensure below resolves
			// the domain devices instead.
			ClassReflector.copyProperties(nonDomain, dataFile, n -> !n.matches("id|localId|device|dock"));
			Device device = Device.ensure(nonDomain.getDevice().getDeviceId());
			dataFile.setDevice(device);
			dataFile.setDock(nonDomain.getDock() == null ? null : Device.ensure(nonDomain.getDock().getDeviceId()));
			// Commits inside the withDomain block so the copied properties and device links are
			// stored together before the domain instance is returned.
			TransactionEnvironment.get().commit();
			return dataFile;
		});
	}

	// Filters by file name through the query, then scans for the dock id. Files with no dock never
	// match. Returns null if none matches, and the first in stream order if several do.
	public static DeviceDataFile forDockIdAndName(String dockId, String fileName) {
		return Domain.query(DeviceDataFile.class)
			.filter(DeviceDataFile.Property.fileName, fileName)
			.stream()
			.filter(ddf -> ddf.getDock() != null && Objects.equals(ddf.getDock().getDeviceId(), dockId))
			.findFirst()
			.orElse(null);
	}

	public static DeviceDataFile forDeviceIdDockIdAndName(String deviceId, String dockId, String fileName) {
		return ddfForDeviceIdDockIdAndName.forDeviceIdDockIdAndName(deviceId, dockId, fileName);
	}

	// A null fileName throws NullPointerException on endsWith.
	public static boolean provideIsAllowedFileExtension(String fileName) {
		return allowedFileExtensions.stream().anyMatch(entry -> fileName.endsWith(entry));
	}

	public static Stream<DeviceDataFile> stream() {
		return Domain.stream(DeviceDataFile.class);
	}

	// Only INCOMPLETE and VALID count as acceptable in provideIsNotInvalid; new records start as
	// INCOMPLETE.
	@Reflected
	public enum Validity {
		INCOMPLETE, VALID, INVALID, SEG_FAULT, TOO_SHORT, TOO_LONG, NOT_OF_INTEREST
	}

	// Set from the extension in fromDeviceAndFile: .apdm gives RECORDING, .ini gives
	// CONFIGURATION, .flight and .log give LOG, and anything else gives UNKNOWN.
	@Reflected
	public enum Type {
		RECORDING, LOG, CONFIGURATION, UNKNOWN
	}

	public DeviceDataFile() {
	}

	public DeviceDataFile(long id) {
		this.id = id;
	}

	// True only for recordings whose start is at or before range.d1 and whose end is at or after
	// range.d2. Example: recording 10:00–11:00 with range 10:15–10:45 gives true; with range
	// 09:59–10:30 the start check fails and it gives false.
	public boolean containsDateRange(DatePair range, boolean allowOpenEnded) {
		if (!getType().equals(Type.RECORDING)) {
			return false;
		}
		if (!(this.getRecordingStart().before(range.d1) || this.getRecordingStart().equals(range.d1))) {
			return false;
		}
		// The end check is skipped only when allowOpenEnded is set and the end is null, so an
		// unfinished recording counts as open-ended. Without allowOpenEnded, a null end always
		// fails.
		if ((!allowOpenEnded || this.getRecordingEnd() != null) && (this.getRecordingEnd() == null
				|| !(this.getRecordingEnd().after(range.d2) || this.getRecordingEnd().equals(range.d2)))) {
			return false;
		}
		return true;
	}

	@Override
	public String displayName() {
		return this.toStringEntity();
	}

	// Passes false, so any device parsed from the file name is a plain new Device rather than a
	// domain-created one.
	public DeviceDataFile fromDeviceAndFile(Device device, File file) {
		return fromDeviceAndFile(device, file, false);
	}

	// A passed OPAL device is taken as the file's source and any other device as its dock. An id
	// parsed from the file name overrides the source unless it equals the passed device's id. The
	// return value is domainIdentity(), not necessarily this.
	public DeviceDataFile fromDeviceAndFile(Device device, File file, boolean ensureDeviceInDomain) {
		String parsedDeviceId = null;
		Type type = Type.UNKNOWN;
		// These checks are separate ifs, but the suffixes differ, so at most one applies to a
		// given name.
		if (file.getName().endsWith(".apdm")) {
			// parse out a device code in the file name
			// example: LC-000002__2014-02-10T15-05-24.apdm
			parsedDeviceId = file.getName().replaceFirst("([A-Z]{2}-\\d{6}).+.apdm", "$1");
			type = Type.RECORDING;
		}
		// When an OPAL device is passed, no id is parsed, so that device stays the source assigned
		// below.
		if (file.getName().endsWith(".ini")) {
			// parse out a device code in the file name
			// example: LC-000170-example-config.ini
			if (device == null || device.getDeviceType() != DeviceType.OPAL) {
				parsedDeviceId = file.getName().replaceFirst("([A-Z]{2}-\\d{6})-.+-config\\.ini", "$1");
			}
			type = Type.CONFIGURATION;
		}
		if (file.getName().endsWith(".flight")) {
			// parse out a device code in the file name
			// example: flight-LC-000170-20180307_173015.129.flight
			parsedDeviceId = file.getName().replaceFirst("flight-(.+)-\\d{8}_\\d{6}.+\\.flight", "$1");
			type = Type.LOG;
		}
		if (file.getName().endsWith(".log")) {
			// parse out a device code in the file name
			// example: mobilia-log-LC-000417-20180310_151403.81.log
			parsedDeviceId = file.getName().replaceFirst("mobilia-log-(.+)-\\d{8}_\\d{6}.+\\.log", "$1");
			type = Type.LOG;
		}
		// If a pattern fails to match, replaceFirst returns the whole name, which still ends in
		// its extension. Example: "notes.log" stays "notes.log" and lands here. Non-production
		// builds throw; production logs and continues with the placeholder id.
		if (parsedDeviceId != null && parsedDeviceId.matches(".+\\.(zip|apdm|ini|log|flight)")) {
			parsedDeviceId = "unparseable.device";
			if (Al.isNonProduction()) {
				throw new IllegalArgumentException(
						Ax.format("Unparsed file name: %s. Please delete it:\n\t%s", file.getName(), file.getPath()));
			} else {
				Ax.err("Unparsed file name: %s", file.getName());
			}
		}
		// Without a passed device both stay null unless an id is parsed, and the dock stays null
		// in any case.
		Device fileSourceDevice = null;
		Device hostDevice = null;
		if (device != null) {
			if (device.getDeviceType() == DeviceType.OPAL) {
				fileSourceDevice = device;
			} else {
				hostDevice = device;
			}
		}
		// Example: a dock device passed with a file named LC-000170-example-config.ini gives a new
		// source device with id LC-000170 while the passed device remains the dock.
		if (parsedDeviceId != null) {
			if (device != null && Objects.equals(device.getDeviceId(), parsedDeviceId)) {
				fileSourceDevice = device;
			} else {
				// Device.create registers the new device in the domain; new Device leaves it
				// standalone, for callers that will merge it later.
				if (ensureDeviceInDomain) {
					fileSourceDevice = Device.create();
				} else {
					fileSourceDevice = new Device();
				}
				fileSourceDevice.setDeviceId(parsedDeviceId);
			}
		}
		this.setDevice(fileSourceDevice);
		this.setDock(hostDevice);
		this.setType(type);
		this.setFileName(file.getName());
		// java.io.File reports 0 for both the length and the modification time of a missing file,
		// so those values are stored silently.
		this.setLength(file.length());
		this.setLastModificationDate(new Date(file.lastModified()));
		this.setPath(file.getPath());
		return domainIdentity();
	}

	// Start is rounded up and end rounded down to whole seconds, so the reported interval never
	// extends beyond the real one. Example: start at ms 1001 is sent as 2000, end at ms 5999 is
	// sent as 5000.
	public Map<String, Object> generateJsonMap() {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("id", id);
		jsonMap.put("deviceAllocation", deviceAllocation == null ? null : deviceAllocation.generateJsonMap());
		jsonMap.put("fileName", fileName);
		jsonMap.put("length", length);
		Date recordingStartRoundedUp = recordingStart == null ? null : roundDateUp(recordingStart, 3);
		Date recordingEndRoundedDown = recordingEnd == null ? null : roundDateDown(recordingEnd, 3);
		jsonMap.put("recordingStart", Util.dateToStringSafe(recordingStartRoundedUp, DateFormats.sdf));
		jsonMap.put("recordingEnd", Util.dateToStringSafe(recordingEndRoundedDown, DateFormats.sdf));
		jsonMap.put("uploadCompleted", uploadCompleted);
		return jsonMap;
	}

	// Drops the remainder below 10^digits milliseconds. With digits 3, time 1500 gives 1000. The
	// example holds for non-negative times.
	public static Date roundDateDown(Date date, int digits) {
		long time = date.getTime();
		int roundFactor = (int) Math.pow(10, digits);
		long millis = time % roundFactor;
		return new Date(time - millis);
	}

	// Moves up to the next multiple of 10^digits only when there is a remainder. With digits 3,
	// 1001 gives 2000 and 2000 stays 2000.
	public static Date roundDateUp(Date date, int digits) {
		long time = date.getTime();
		int roundFactor = (int) Math.pow(10, digits);
		long millis = time % roundFactor;
		if (millis != 0) {
			time = time + roundFactor - millis;
		}
		return new Date(time);
	}

	// Zero means not yet persisted; toString then shows the local id instead.
	protected volatile long id = 0;

	// The chunks' byte ranges are the only record of upload progress; see
	// provideNotUploadedRanges.
	private Set<DeviceDataChunk> chunks = new LiSet<>();

	private DeviceAllocation deviceAllocation;

	private Date recordingStart;

	private Date recordingEnd;

	private boolean removedFromDock;

	// Deleting a file cascades the delete to its chunks, both in the database and in the domain
	// association.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "deviceDataFile", cascade = CascadeType.REMOVE)
	@Association(implementationClass = DeviceDataChunk.class, propertyName = "deviceDataFile", cascadeDeletes = true)
	public Set<DeviceDataChunk> getChunks() {
		return chunks;
	}

	public String getDataHash() {
		return dataHash;
	}

	@Association(implementationClass = Device.class, propertyName = "deviceDataFiles")
	@ManyToOne(fetch = FetchType.LAZY)
	@Display(name = "Device", orderingHint = 10)
	@ModalDisplay({ @Modal(mode = Mode.MULTIPLE_READ) })
	public Device getDevice() {
		return device;
	}

	@Association(implementationClass = DeviceAllocation.class, propertyName = "deviceDataFiles")
	@ManyToOne(fetch = FetchType.LAZY)
	@DomainProperty(owner = true)
	@Display(name = "Device Assignment", orderingHint = 11)
	@ModalDisplay({ @Modal(mode = Mode.MULTIPLE_READ) })
	public DeviceAllocation getDeviceAllocation() {
		return deviceAllocation;
	}

	private Date fileModificationDate;

	private Device device;

	private Device dock;

	private String fileName;

	private long length;

	private String dataHash;

	@ManyToOne(fetch = FetchType.LAZY)
	public Device getDock() {
		return dock;
	}

	// Stored as unbounded text, so long error output is not truncated by a column limit.
	@Lob
	@org.hibernate.annotations.Type(type = "org.hibernate.type.TextType")
	public String getErrorMessage() {
		return errorMessage;
	}

	public Date getFileModificationDate() {
		return fileModificationDate;
	}

	@Display(name = "Filename", orderingHint = 20)
	@ModalDisplay({ @Modal(mode = Mode.MULTIPLE_READ) })
	public String getFileName() {
		return fileName;
	}

	@Display(name = "Force Upload", orderingHint = 41)
	public boolean isForceUpload() {
		return this.forceUpload;
	}

	@Override
	@Id
	@GeneratedValue(generator = "devicedatafile_id_seq")
	@Column(name = "id", unique = true, nullable = false)
	public long getId() {
		return this.id;
	}

	@Display(name = "Length", orderingHint = 30)
	@ModalDisplay({ @Modal(mode = Mode.MULTIPLE_READ) })
	public long getLength() {
		return length;
	}

	// Not persisted: it is only known while the file is being read from disk, through
	// fromDeviceAndFile or setPath.
	@Transient
	public String getPath() {
		return path;
	}

	@Display(name = "Recording start", orderingHint = 50)
	@ModalDisplay({ @Modal(mode = Mode.MULTIPLE_READ) })
	public Date getRecordingStart() {
		return recordingStart;
	}

	@Display(name = "Recording end", orderingHint = 60)
	public Date getRecordingEnd() {
		return recordingEnd;
	}

	@Display(name = "Type", orderingHint = 100)
	public Type getType() {
		return type;
	}

	@Display(name = "Validity", orderingHint = 70)
	public Validity getValidity() {
		return validity;
	}

	public boolean isRemovedFromDock() {
		return removedFromDock;
	}

	@Display(name = "Upload Completed", orderingHint = 40)
	@ModalDisplay({ @Modal(mode = Mode.MULTIPLE_READ) })
	public boolean isUploadCompleted() {
		return uploadCompleted;
	}

	@Display(name = "Uploaded content deleted", orderingHint = 120)
	public boolean isUploadedContentDeletedFromServerFs() {
		return uploadedContentDeletedFromServerFs;
	}

	// True if this file is flagged or its device asks for all of its files; the device must be
	// non-null.
	public boolean provideForceUpload() {
		if (!isForceUpload() && !getDevice().provideForceUploadAllDeviceFiles()) {
			return false;
		}
		return true;
	}

	// Switching on a null validity throws NullPointerException; the field starts as INCOMPLETE, so
	// that only happens after an explicit setValidity(null).
	public boolean provideIsNotInvalid() {
		switch (validity) {
		case INCOMPLETE:
		case VALID:
			return true;
		default:
			return false;
		}
	}

	public boolean provideIsValid() {
		if (this.getValidity() == Validity.VALID) {
			return true;
		}
		return false;
	}

	public long provideNotUploadedBytes() {
		return (long) provideNotUploadedRanges().stream().collect(Collectors.summingLong(LongPair::length));
	}

	// Walks the sorted chunks and records each gap before a chunk and after the last one. The walk
	// is only correct if the chunks' natural order is ascending fromOffset. Example: length 100
	// with chunks [0,30) and [50,80) gives (30,50) and (80,100). No chunks gives (0,length);
	// length 0 with no chunks gives an empty list.
	public List<LongPair> provideNotUploadedRanges() {
		List<LongPair> result = new ArrayList<>();
		List<DeviceDataChunk> sortedChunks = getChunks().stream().sorted().collect(Collectors.toList());
		long min = 0;
		for (DeviceDataChunk chunk : sortedChunks) {
			if (chunk.getFromOffset() != min) {
				result.add(new LongPair(min, chunk.getFromOffset()));
			}
			min = chunk.getToOffset();
		}
		if (min != getLength()) {
			result.add(new LongPair(min, getLength()));
		}
		return result;
	}

	// Dereferences device, so a file without a device throws NullPointerException here.
	public String provideSequenceKey() {
		return Ax.format("%s::%s", device.getId(), fileName);
	}

	// Throws IllegalStateException while the recording end is unknown, and therefore so do both
	// provide…ThatMayCover methods that use this range.
	public DatePair provideStartEndDateRange() {
		Preconditions.checkState(recordingEnd != null);
		return new DatePair(recordingStart, recordingEnd);
	}

	// A zero-length range at the recording start, for callers that only need the start to fall
	// inside a window.
	public DatePair provideStartStartDateRange() {
		return new DatePair(recordingStart, recordingStart);
	}

	@Override
	public StudySubject provideStudySubject() {
		return Optional.ofNullable(getDeviceAllocation()).map(DeviceAllocation::provideStudySubject).orElse(null);
	}

	// Example from the ranges above: 100 − (20 + 20) = 60 bytes uploaded.
	public long provideUploadedBytes() {
		return getLength() - provideNotUploadedBytes();
	}

	// Keeps a chunk when it starts at or after the end of the last kept chunk and deletes it
	// otherwise. Example: [0,50), [40,60), [50,70) keeps the first, deletes the second, keeps the
	// third. Iterating a sorted copy keeps the deletes from disturbing the loop.
	public void removeOverlappingChunks() {
		DeviceDataChunk last = null;
		List<DeviceDataChunk> chunks = getChunks().stream().sorted().collect(Collectors.toList());
		for (DeviceDataChunk chunk : chunks) {
			if (last == null || last.getToOffset() <= chunk.getFromOffset()) {
				last = chunk;
			} else {
				Domain.delete(chunk);
			}
		}
	}

	private String errorMessage;

	// Like most setters here, this stores the new value and then fires a property change with the
	// old and new values.
	public void setChunks(Set<DeviceDataChunk> chunks) {
		Set<DeviceDataChunk> old_chunks = this.chunks;
		this.chunks = chunks;
		propertyChangeSupport().firePropertyChange("chunks", old_chunks, chunks);
	}

	public void setDataHash(String dataHash) {
		String old_dataHash = this.dataHash;
		this.dataHash = dataHash;
		propertyChangeSupport().firePropertyChange("dataHash", old_dataHash, dataHash);
	}

	public void setDevice(Device device) {
		if (device != null && device.getDeviceType() == DeviceType.OPAL_DATA_HUB) {
			// hub devices are currently accepted
		}
		Device old_device = this.device;
		this.device = device;
		propertyChangeSupport().firePropertyChange("device", old_device, device);
	}

	public void setDeviceAllocation(DeviceAllocation deviceAllocation) {
		DeviceAllocation old_deviceAllocation = this.deviceAllocation;
		this.deviceAllocation = deviceAllocation;
		propertyChangeSupport().firePropertyChange("deviceAllocation", old_deviceAllocation, deviceAllocation);
	}

	public void setDock(Device dock) {
		Device old_dock = this.dock;
		this.dock = dock;
		propertyChangeSupport().firePropertyChange("dock", old_dock, dock);
	}

	public void setErrorMessage(String errorMessage) {
		String old_errorMessage = this.errorMessage;
		this.errorMessage = errorMessage;
		propertyChangeSupport().firePropertyChange("errorMessage", old_errorMessage, errorMessage);
	}

	public void setFileModificationDate(Date fileModificationDate) {
		Date old_fileModificationDate = this.fileModificationDate;
		this.fileModificationDate = fileModificationDate;
		propertyChangeSupport().firePropertyChange("fileModificationDate", old_fileModificationDate,
				fileModificationDate);
	}

	public void setFileName(String fileName) {
		String old_fileName = this.fileName;
		this.fileName = fileName;
		propertyChangeSupport().firePropertyChange("fileName", old_fileName, fileName);
	}

	// Delegates to the inherited set helper with the property name, old value, new value and an
	// assigning lambda, instead of firing the change directly.
	public void setForceUpload(boolean forceUpload) {
		set("forceUpload", this.forceUpload, forceUpload, () -> this.forceUpload = forceUpload);
	}

	// Unlike the other setters this fires no property change, and neither does setPath.
	public void setId(long id) {
		this.id = id;
	}

	public void setLength(long length) {
		long old_length = this.length;
		this.length = length;
		propertyChangeSupport().firePropertyChange("length", old_length, length);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRecordingEnd(Date recordingEnd) {
		Date old_recordingEnd = this.recordingEnd;
		this.recordingEnd = recordingEnd;
		propertyChangeSupport().firePropertyChange("recordingEnd", old_recordingEnd, recordingEnd);
	}

	public void setRecordingStart(Date recordingStart) {
		Date old_recordingStart = this.recordingStart;
		this.recordingStart = recordingStart;
		propertyChangeSupport().firePropertyChange("recordingStart", old_recordingStart, recordingStart);
	}

	public void setRemovedFromDock(boolean removedFromDock) {
		boolean old_removedFromDock = this.removedFromDock;
		this.removedFromDock = removedFromDock;
		propertyChangeSupport().firePropertyChange("removedFromDock", old_removedFromDock, removedFromDock);
	}

	public void setType(Type type) {
		Type old_type = this.type;
		this.type = type;
		propertyChangeSupport().firePropertyChange("type", old_type, type);
	}

	public void setUploadCompleted(boolean uploadCompleted) {
		boolean old_uploadCompleted = this.uploadCompleted;
		this.uploadCompleted = uploadCompleted;
		propertyChangeSupport().firePropertyChange("uploadCompleted", old_uploadCompleted, uploadCompleted);
	}

	public void setUploadedContentDeletedFromServerFs(boolean uploadedContentDeletedFromServerFs) {
		set("uploadedContentDeletedFromServerFs", this.uploadedContentDeletedFromServerFs,
				uploadedContentDeletedFromServerFs,
				() -> this.uploadedContentDeletedFromServerFs = uploadedContentDeletedFromServerFs);
	}

	public void setValidity(Validity validity) {
		Validity old_validity = this.validity;
		this.validity = validity;
		propertyChangeSupport().firePropertyChange("validity", old_validity, validity);
	}

	// Unsaved records show the local id, because their id is still 0.
	@Override
	public String toString() {
		if (getId() == 0) {
			return Ax.format("%s :: %s ", getLocalId(), getFileName());
		} else {
			return Ax.format("%s :: %s :: %s", getId(), getFileName(), getValidity());
		}
	}

	private Type type;

	private boolean forceUpload = false;

	private String path;

	private boolean uploadCompleted;

	private Validity validity = Validity.INCOMPLETE;

	private boolean uploadedContentDeletedFromServerFs = false;

	// Keeps groups that are not deleted, are CONFIGURED, use the given mode and cover this file's
	// start–end range. Of those, it returns only groups with an allocation whose device id equals
	// this file's device id. Needs a non-null recording end once any group reaches the range
	// filter.
	public Set<DeviceAllocationGroup> provideDeviceAllocationGroupsThatMayCoverThisDeviceDataFile(
			DeviceMode deviceMode) {
		Set<DeviceAllocationGroup> possibleDags = Domain.stream(DeviceAllocationGroup.class)
				.filter(dag -> !dag.provideDeleted()).filter(dag -> dag.getStatus().equals(DeviceAllocationGroupStatus.CONFIGURED))
				.filter(dag -> dag.getDeviceAllocationConfiguration().getDeviceMode().equals(deviceMode))
				.filter(dag -> dag.containsDateRange(provideStartEndDateRange())).collect(Collectors.toSet());
		Set<DeviceAllocationGroup> matchingDags = new HashSet<>();
		for (DeviceAllocationGroup dag : possibleDags) {
			if (dag.provideDeviceAllocations().stream()
					.anyMatch(allocation -> allocation.getDevice().getDeviceId().equals(getDevice().getDeviceId()))) {
				matchingDags.add(dag);
			}
		}
		return matchingDags;
	}

	// Scans every trial of the given recording type that is not deleted and whose range covers
	// this file's start–end range.
	public Set<Trial> provideTrialsThatMayCoverThisDeviceDataFile(Trial.TrialRecordingType trialRecordingType) {
		return Domain.stream(Trial.class).filter(t -> t.getRecordingType().equals(trialRecordingType))
			.filter(t -> !t.provideDeleted())
			.filter(t -> t.containsDateRange(provideStartEndDateRange())).collect(Collectors.toSet());
	}

	// The counterpart of ensure: plain properties are copied from the domain identity, and device
	// and dock are replaced by their own detached copies, so the result holds no domain
	// references.
	public DeviceDataFile toDetachedForm() {
		DeviceDataFile nonDomain = new DeviceDataFile();
		ClassReflector.copyProperties(domainIdentity(), nonDomain, n -> !n.matches("device|dock"));
		nonDomain.device = device == null ? null : device.toDetachedForm(false);
		nonDomain.dock = dock == null ? null : dock.toDetachedForm(false);
		return nonDomain;
	}

	// Pluggable lookup behind forDeviceIdDockIdAndName; dockId may be null for files without a
	// dock.
	public interface DdfForDeviceIdDockIdAndName {
		DeviceDataFile forDeviceIdDockIdAndName(String deviceId, String dockId, String fileName);
	}

	// Names the properties usable in Domain.query filters such as the one in forDockIdAndName.
	public enum Property implements PropertyEnum {
		device, fileName
	}
}
