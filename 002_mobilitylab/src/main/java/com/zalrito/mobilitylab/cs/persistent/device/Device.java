/*
 * A persistent, reflectively displayed entity describing one physical recording device, with
 * static lookups over the in-memory Domain store and bean-style properties that fire a property
 * change on each set. Its upload figures are derived by walking the device's allocations to their
 * data files: onOutstandingUploadFileCreationComplete stamps a session date and totals what is
 * still unsent, and provideHasUploadStatistics keys off that date. Some properties (path, physical
 * id, charge, vcom flag, dock connection) are marked transient and live only in memory.
 * toDetachedForm produces a copy outside the domain, optionally with detached copies of its data
 * files.
 */
package com.zalrito.mobilitylab.cs.persistent.device;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domain.DomainTransformPropagation;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.reflection.ClassReflector;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.Ref;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.TextAreaCustomiser;

import com.zalrito.mobilitylab.cs.actions.DeleteUploadedDataAction;
import com.zalrito.mobilitylab.cs.persistent.HasStudySubject;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Util;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

/**
 * Every create, write and delete is gated by the ADMIN level with the RULE_STUDY_READ rule, while
 * reads use a separate rule; the extra DeleteUploadedDataAction is offered alongside the standard
 * view, edit, create and delete actions.
 */
@Entity
@Table(name = "device")
@Bean
@ObjectActions({ @Action(actionClass = ViewAction.class),
		@Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class),
		@Action(actionClass = DeleteAction.class),
		@Action(actionClass = DeleteUploadedDataAction.class) })
@SequenceGenerator(name = "device_id_seq", sequenceName = "device_id_seq")
@ObjectPermissions(create = @cc.alcina.framework.common.client.logic.reflection.Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"), read = @Permission(access = AccessLevel.ADMIN, rule = "READ_DEVICE_ALLOCATION_INFORMATION"), write = @cc.alcina.framework.common.client.logic.reflection.Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"), delete = @cc.alcina.framework.common.client.logic.reflection.Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class Device extends MxEntity<Device>
		implements Comparable<Device>, HasStudySubject {
	public static final transient String TEST_ID_5370 = "XI-005370";

	public static final transient String TEST_ID_433 = "XI-000433";

	public static Device create() {
		return Domain.create(Device.class);
	}

	// Hands the property name "deviceId" and the given value to Domain.ensure, so the identifying
	// property is the device id rather than the numeric id.
	public static Device ensure(String deviceId) {
		return Domain.ensure(Device.class, "deviceId", deviceId);
	}

	public static Stream<Device> stream() {
		return Domain.stream(Device.class);
	}

	// Looks the device up in the domain store by its deviceId property; see ensure for the variant
	// keyed the same way.
	public static Device byDeviceId(String deviceId) {
		return Domain.by(Device.class, "deviceId", deviceId);
	}

	// connectedToDock is a transient in-memory flag, so this reflects only what the running
	// process has set, never stored data; results are ordered by the entity comparator, not by
	// deviceId.
	public static Stream<Device> connectedDevices() {
		return stream().filter(f -> f.connectedToDock)
				.sorted(cc.alcina.framework.common.client.logic.domain.Entity.EntityComparator.INSTANCE);
	}

	private DeviceType deviceType;

	private String lastMessage;

	// Each one-to-many collection starts as an empty LiSet so getters never return null on a new
	// instance; the setters below replace the whole set rather than merging.
	private Set<DeviceLogMessage> deviceLogMessages = new LiSet<DeviceLogMessage>();

	private Set<DeviceAllocation> deviceAllocations = new LiSet<DeviceAllocation>();

	private Set<DeviceDataFile> deviceDataFiles = new LiSet<DeviceDataFile>();

	private int uploadedFileCount;

	private long uploadedFileBytes;

	// Together with the bytes field below and uploadSessionDate, filled in only by
	// onOutstandingUploadFileCreationComplete.
	private int uploadSessionIncompleteFileCount;

	private long uploadSessionIncompleteFileBytes;

	private Date uploadSessionDate;

	private String deviceId;

	private String notes;

	// Starts at -1 until setChargePercent is called; the getter is @Transient, so the value is
	// never stored and resets on reload.
	private int chargePercent = -1;

	// volatile so a write to the id is visible to other threads reading it without
	// synchronisation; it holds 0 until the sequence-backed generator on getId assigns one.
	protected volatile long id = 0;

	private String path;

	private boolean vcomEnabled;

	private String physicalDeviceId;

	// Kept as a Boolean wrapper, so a setter can store null; use provideForceUploadAllDeviceFiles
	// for a primitive result.
	private Boolean forceUploadAllDeviceFiles = false;

	public transient boolean connectedToDock = false;

	private Boolean disabled = false;

	public Device() {
	}

	public Device(long id) {
		this.id = id;
	}

	// Goes through setDeviceId, so a property change event fires even during construction.
	public Device(String deviceId) {
		setDeviceId(deviceId);
	}

	// Orders by the natural String order of deviceId, e.g. "A-2" before "B-1"; both devices must
	// have a non-null deviceId.
	@Override
	public int compareTo(Device o) {
		return deviceId.compareTo(o.deviceId);
	}

	// Fills only path and deviceType, and only where this device's value is null; a device with
	// path "/x" and no type takes just the other's type, and any other field is left alone.
	public void copyUnsetPropertiesFrom(Device other) {
		if (this.path == null) {
			setPath(other.getPath());
		}
		if (this.deviceType == null) {
			setDeviceType(other.getDeviceType());
		}
	}

	@Override
	public String displayName() {
		return getDeviceId();
	}

	// Strings and counts go through the Util string helpers, while id, deviceType and the log
	// message set are put in as raw objects, so the map's serialiser must handle those types.
	public Map<String, Object> generateJsonMap() {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("id", id);
		jsonMap.put("deviceId", Util.stringToStringSafe(getDeviceId()));
		jsonMap.put("deviceType", getDeviceType());
		jsonMap.put("notes", Util.stringToStringSafe(getNotes()));
		jsonMap.put("lastMessage", Util.stringToStringSafe(getLastMessage()));
		jsonMap.put("deviceLogMessages", getDeviceLogMessages());
		jsonMap.put("uploadedFileCount",
				Util.intToStringSafe(getUploadedFileCount()));
		jsonMap.put("uploadedFileBytes",
				Util.longToStringSafe(getUploadedFileBytes()));
		return jsonMap;
	}

	// @Transient getters such as this one, getPath, getPhysicalDeviceId and isVcomEnabled keep
	// their values out of the table.
	@Transient
	public int getChargePercent() {
		return this.chargePercent;
	}

	// Allocations are not cascaded, unlike data files below, which carry CascadeType.REMOVE and
	// cascadeDeletes so they are deleted with the device.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "device", targetEntity = DeviceAllocation.class)
	@Display(name = "Device allocations", orderingHint = 20)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = DeviceAllocation.class)
	@Association(implementationClass = DeviceAllocation.class, propertyName = "device")
	public Set<DeviceAllocation> getDeviceAllocations() {
		return this.deviceAllocations;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "device", cascade = CascadeType.REMOVE)
	@Display(name = "Data files", orderingHint = 15)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = DeviceDataFile.class)
	@Association(implementationClass = DeviceDataFile.class, propertyName = "device", cascadeDeletes = true)
	public Set<DeviceDataFile> getDeviceDataFiles() {
		return deviceDataFiles;
	}

	@Display(name = "Device id", orderingHint = 10)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)))
	public String getDeviceId() {
		return this.deviceId;
	}

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Notes", orderingHint = 80)
	@Custom(customiserClass = TextAreaCustomiser.class, parameters = {
			@NamedParameter(name = "lines", intValue = 3),
			@NamedParameter(name = "width", intValue = 400) })
	public String getNotes() {
		return this.notes;
	}

	// Marked with NON_PERSISTENT transform propagation, so changes to this collection are handled
	// differently from the persisted associations above.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "device", targetEntity = DeviceLogMessage.class)
	@Display(name = "Log messages", orderingHint = 22)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = DeviceLogMessage.class)
	@Association(implementationClass = DeviceLogMessage.class, propertyName = "device")
	@DomainTransformPropagation(value = DomainTransformPropagation.PropagationType.NON_PERSISTENT)
	public Set<DeviceLogMessage> getDeviceLogMessages() {
		return this.deviceLogMessages;
	}

	@Display(name = "Type", orderingHint = 25)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	public DeviceType getDeviceType() {
		return this.deviceType;
	}

	@Display(name = "Force upload all device files", orderingHint = 90)
	public Boolean getForceUploadAllDeviceFiles() {
		return this.forceUploadAllDeviceFiles;
	}

	// The id comes from the device_id_seq sequence declared on the class.
	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "device_id_seq")
	public long getId() {
		return this.id;
	}

	@Display(name = "Last message", orderingHint = 70, styleName = "relative", widgetStyleName = "clipped-message")
	public String getLastMessage() {
		return this.lastMessage;
	}

	@Transient
	public String getPath() {
		return path;
	}

	@Transient
	public String getPhysicalDeviceId() {
		return physicalDeviceId;
	}

	@Display(name = "Uploaded bytes", orderingHint = 60)
	public long getUploadedFileBytes() {
		return this.uploadedFileBytes;
	}

	@Display(name = "Uploaded files", orderingHint = 50)
	public int getUploadedFileCount() {
		return this.uploadedFileCount;
	}

	public Date getUploadSessionDate() {
		return this.uploadSessionDate;
	}

	public long getUploadSessionIncompleteFileBytes() {
		return uploadSessionIncompleteFileBytes;
	}

	public int getUploadSessionIncompleteFileCount() {
		return uploadSessionIncompleteFileCount;
	}

	@Transient
	public boolean isVcomEnabled() {
		return vcomEnabled;
	}

	// The session date is set first and unconditionally, which is what makes
	// provideHasUploadStatistics report true afterwards. Only files still attached to a dock
	// count. Bytes are summed over all of them and the count takes those with any bytes left;
	// attached files with 0, 500 and 200 unsent bytes give 700 bytes and a count of 2.
	public void onOutstandingUploadFileCreationComplete() {
		setUploadSessionDate(new Date());
		List<DeviceDataFile> dataFiles = provideAttachedDataFiles();
		long incompleteFileBytes = dataFiles.stream()
				.map(DeviceDataFile::provideNotUploadedBytes)
				.collect(Collectors.summingLong(l -> l));
		int incompleteFilesCount = (int) dataFiles.stream()
				.map(DeviceDataFile::provideNotUploadedBytes).filter(l -> l > 0)
				.count();
		setUploadSessionIncompleteFileBytes(incompleteFileBytes);
		setUploadSessionIncompleteFileCount(incompleteFilesCount);
	}

	// Reaches the files through each allocation's own data files rather than through the
	// deviceDataFiles set mapped on this entity.
	public Stream<DeviceDataFile> provideAllDataFiles() {
		return getDeviceAllocations().stream()
				.map(DeviceAllocation::provideDeviceDataFiles)
				.flatMap(Collection::stream);
	}

	// Drops files flagged as removed from the dock and materialises the rest into a list, so
	// callers can stream it more than once, as onOutstandingUploadFileCreationComplete does.
	public List<DeviceDataFile> provideAttachedDataFiles() {
		return provideAllDataFiles().filter(ddf -> !ddf.isRemovedFromDock())
				.collect(Collectors.toList());
	}

	// Converts the nullable wrapper field to a primitive through CommonUtils.bv.
	public boolean provideForceUploadAllDeviceFiles() {
		return CommonUtils.bv(forceUploadAllDeviceFiles);
	}

	// True once an upload session date has been recorded, normally by
	// onOutstandingUploadFileCreationComplete.
	public boolean provideHasUploadStatistics() {
		if (getUploadSessionDate() == null) {
			return false;
		} else {
			return true;
		}
	}

	// Returns the subject of the first active allocation met while iterating the set, or null when
	// no allocation is active; if several are active, the set's iteration order decides.
	@Override
	public StudySubject provideStudySubject() {
		return deviceAllocations.stream()
				.filter(DeviceAllocation::provideIsActive)
				.map(DeviceAllocation::provideStudySubject).findFirst()
				.orElse(null);
	}

	// Each classic setter saves the old value, assigns, then fires a change event with both, so
	// listeners see the new value already in the field.
	public void setChargePercent(int chargePercent) {
		int old_chargePercent = this.chargePercent;
		this.chargePercent = chargePercent;
		propertyChangeSupport().firePropertyChange("chargePercent",
				old_chargePercent, chargePercent);
	}

	public void setDeviceAllocations(Set<DeviceAllocation> deviceAllocations) {
		Set<DeviceAllocation> old_deviceAllocations = this.deviceAllocations;
		this.deviceAllocations = deviceAllocations;
		propertyChangeSupport().firePropertyChange("deviceAllocations",
				old_deviceAllocations, deviceAllocations);
	}

	public void setDeviceDataFiles(Set<DeviceDataFile> deviceDataFiles) {
		Set<DeviceDataFile> old_deviceDataFiles = this.deviceDataFiles;
		this.deviceDataFiles = deviceDataFiles;
		propertyChangeSupport().firePropertyChange("deviceDataFiles",
				old_deviceDataFiles, deviceDataFiles);
	}

	public void setDeviceId(String deviceId) {
		String old_deviceId = this.deviceId;
		this.deviceId = deviceId;
		propertyChangeSupport().firePropertyChange("deviceId", old_deviceId,
				deviceId);
	}

	public void setDeviceLogMessages(
			Set<DeviceLogMessage> deviceLogMessages) {
		Set<DeviceLogMessage> old_deviceLogMessages = this.deviceLogMessages;
		this.deviceLogMessages = deviceLogMessages;
		propertyChangeSupport().firePropertyChange("deviceLogMessages",
				old_deviceLogMessages, deviceLogMessages);
	}

	public void setDeviceType(DeviceType deviceType) {
		DeviceType old_deviceType = this.deviceType;
		this.deviceType = deviceType;
		propertyChangeSupport().firePropertyChange("deviceType", old_deviceType,
				deviceType);
	}

	public void setForceUploadAllDeviceFiles(
			Boolean forceUploadAllDeviceFiles) {
		Boolean old_forceUploadAllDeviceFiles = this.forceUploadAllDeviceFiles;
		this.forceUploadAllDeviceFiles = forceUploadAllDeviceFiles;
		propertyChangeSupport().firePropertyChange(
				"forceUploadAllDeviceFiles", old_forceUploadAllDeviceFiles,
				forceUploadAllDeviceFiles);
	}

	// Unlike the other setters, changing the id fires no property change.
	public void setId(long id) {
		this.id = id;
	}

	public void setLastMessage(String lastMessage) {
		String old_lastMessage = this.lastMessage;
		this.lastMessage = lastMessage;
		propertyChangeSupport().firePropertyChange("lastMessage",
				old_lastMessage, lastMessage);
	}

	public void setNotes(String notes) {
		String old_notes = this.notes;
		this.notes = notes;
		propertyChangeSupport().firePropertyChange("notes", old_notes, notes);
	}

	// The inherited set helper receives the property name, old value, new value and a lambda that
	// performs the assignment; path, physicalDeviceId, vcomEnabled and disabled use this form.
	public void setPath(String path) {
		set("path", this.path, path, () -> this.path = path);
	}

	public void setPhysicalDeviceId(String physicalDeviceId) {
		set("physicalDeviceId", this.physicalDeviceId, physicalDeviceId,
				() -> this.physicalDeviceId = physicalDeviceId);
	}

	public void setUploadedFileBytes(long uploadedFileBytes) {
		long old_uploadedFileBytes = this.uploadedFileBytes;
		this.uploadedFileBytes = uploadedFileBytes;
		propertyChangeSupport().firePropertyChange("uploadedFileBytes",
				old_uploadedFileBytes, uploadedFileBytes);
	}

	public void setUploadedFileCount(int uploadedFileCount) {
		int old_uploadedFileCount = this.uploadedFileCount;
		this.uploadedFileCount = uploadedFileCount;
		propertyChangeSupport().firePropertyChange("uploadedFileCount",
				old_uploadedFileCount, uploadedFileCount);
	}

	public void setUploadSessionDate(Date uploadSessionDate) {
		Date old_uploadSessionDate = this.uploadSessionDate;
		this.uploadSessionDate = uploadSessionDate;
		propertyChangeSupport().firePropertyChange("uploadSessionDate",
				old_uploadSessionDate, uploadSessionDate);
	}

	public void setUploadSessionIncompleteFileBytes(
			long uploadSessionIncompleteFileBytes) {
		long old_uploadSessionIncompleteFileBytes = this.uploadSessionIncompleteFileBytes;
		this.uploadSessionIncompleteFileBytes = uploadSessionIncompleteFileBytes;
		propertyChangeSupport()
				.firePropertyChange("uploadSessionIncompleteFileBytes",
						old_uploadSessionIncompleteFileBytes,
						uploadSessionIncompleteFileBytes);
	}

	public void setUploadSessionIncompleteFileCount(
			int uploadSessionIncompleteFileCount) {
		int old_uploadSessionIncompleteFileCount = this.uploadSessionIncompleteFileCount;
		this.uploadSessionIncompleteFileCount = uploadSessionIncompleteFileCount;
		propertyChangeSupport()
				.firePropertyChange("uploadSessionIncompleteFileCount",
						old_uploadSessionIncompleteFileCount,
						uploadSessionIncompleteFileCount);
	}

	public void setVcomEnabled(boolean vcomEnabled) {
		set("vcomEnabled", this.vcomEnabled, vcomEnabled,
				() -> this.vcomEnabled = vcomEnabled);
	}

	// Built from the domain identity of this device, so a detached copy still yields statistics
	// from the domain instance.
	public UploadStatistics toUploadStatistics() {
		return new UploadStatistics((Device) domainIdentity());
	}

	// Properties are copied from the domain instance onto a new Device, skipping only the property
	// name matching deviceDataFiles; that collection is filled here only when withChildFiles is
	// true.
	public Device toDetachedForm(boolean withChildFiles) {
		Device nonDomain = new Device();
		ClassReflector.copyProperties((Device) domainIdentity(), nonDomain,
				n -> !n.matches("deviceDataFiles"));
		Ref<Device> detachedDock = Ref.empty();
		if (withChildFiles) {
			getDeviceDataFiles().stream().map(DeviceDataFile::toDetachedForm)
					.forEach(ddf -> {
						// Each detached file is pointed back at the domain device, not at the
						// detached copy it is added to.
						ddf.setDevice((Device) domainIdentity());
						nonDomain.getDeviceDataFiles().add(ddf);
						if (ddf.getDock() != null) {
							// The first non-null dock seen is kept and reused for every later file
							// that has a dock, so if file A has dock d1 and file B dock d2, both
							// end up referring to d1.
							if (detachedDock.isEmpty()) {
								detachedDock.set(ddf.getDock());
							}
							ddf.setDock(detachedDock.get());
						}
					});
		}
		return nonDomain;
	}

	// A Boolean wrapper defaulting to false; setDisabled goes through the set helper and may store
	// null.
	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		set("disabled", this.disabled, disabled, () -> this.disabled = disabled);
	}
}
