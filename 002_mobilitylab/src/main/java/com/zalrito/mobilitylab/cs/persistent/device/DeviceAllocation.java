/*
 * Models one allocation of a device within an allocation group, as a JPA entity that is also
 * reached through Domain via create() and stream(). It links a Device, an optional
 * DeviceAllocationGroup and a set of DeviceDataFile records. Activity and study-subject questions
 * are answered by delegating to the group. The provide* methods drop deleted data files first,
 * then narrow by type, date range or latest start per device. Setters other than setId fire a
 * property-change event carrying the old and new value.
 */
package com.zalrito.mobilitylab.cs.persistent.device;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.DomainProperty;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.Modal;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.Mode;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.DatePair;
import cc.alcina.framework.common.client.util.HasDisplayName;
import cc.alcina.framework.common.client.util.HasEquivalenceString;
import cc.alcina.framework.gwt.client.gwittir.customiser.TextAreaCustomiser;

import com.zalrito.common.util.ReservedLabels;
import com.zalrito.mobilitylab.cs.persistent.HasStudySubject;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

import org.hibernate.annotations.Type;

@Entity
@Table(name = "deviceAllocation")
@Bean
@SequenceGenerator(name = "deviceallocation_id_seq", sequenceName = "deviceallocation_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"), 
	read = @Permission(access = AccessLevel.ADMIN, rule = "READ_DEVICE_ALLOCATION_INFORMATION"), 
	write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"), 
	delete = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class DeviceAllocation extends MxEntity<DeviceAllocation> implements HasEquivalenceString<DeviceAllocation>,
        HasStudySubject, HasDisplayName {
    /**
     * The instance comes from Domain.create rather than the constructor, and the cast narrows the
     * returned value to this class.
     */
    public static DeviceAllocation create() {
        return (DeviceAllocation) Domain.create(DeviceAllocation.class);
    }

    /**
     * Streams the DeviceAllocation instances Domain holds; callers apply their own filters to the
     * stream.
     */
    public static Stream<DeviceAllocation> stream() {
        return Domain.stream(DeviceAllocation.class);
    }

    private Device device;

    private String notes;

	private DeviceAllocationGroup deviceAllocationGroup;

    /**
     * Starts as an empty LiSet so provideDeviceDataFiles and the range lookups can iterate a new
     * allocation without a null check.
     */
    private Set<DeviceDataFile> deviceDataFiles = new LiSet<>();

    private ReservedLabels placement;

    /**
     * Zero until setId, the id constructor or the sequence generator declared on getId assigns a
     * value.
     */
    protected volatile long id = 0L;

    public DeviceAllocation() {
        super();
    }

    /**
     * Sets the id directly, without Domain.create and without a property-change event.
     */
    public DeviceAllocation(long id) {
        super();
        this.id = id;
    }

    /**
     * Falls back to "(not set)" when placement is null; for example, id 12 with no placement gives
     * "id:12 :: (not set) :: " followed by the creation date.
     */
    @Override
    public String displayName() {
        return Ax.format("id:%s :: %s :: %s", getId(), getPlacement() == null ? "(not set)" : getPlacement().getDisplayName(),
                getCreationDate());
    }

    /**
     * Two allocations are equivalent when their device's deviceId and placement text match,
     * whatever their ids or groups. The device must be set, because getDeviceId is called on it
     * directly.
     */
    @Override
    public String equivalenceString() {
        return Ax.format("%s::%s", device.getDeviceId(), placement);
    }

    /**
     * Builds a map of id, localId, the placement passed through Util.stringToStringSafe, and the
     * device's own nested map. Both placement and device must be non-null, since toString and
     * generateJsonMap are called on them directly.
     */
    public Map<String, Object> generateJsonMap() {
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("id", getId());
        jsonMap.put("localId", getLocalId());
        jsonMap.put("placement", Util.stringToStringSafe(placement.toString()));
        jsonMap.put("device", device.generateJsonMap());
        return jsonMap;
    }

    /**
     * Lazy many-to-one whose Association names deviceAllocations on Device as the inverse
     * collection of this reference.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @Association(implementationClass = Device.class, propertyName = "deviceAllocations")
    @Display(name = "Device", orderingHint = 10)
	@ModalDisplay(@Modal(mode = Mode.MULTIPLE_READ))
    public Device getDevice() {
        return this.device;
    }

    /**
     * Marked as the owning side, with deviceAllocations on DeviceAllocationGroup as the inverse
     * collection. provideIsActive and provideStudySubject both read through this reference.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @Association(implementationClass = DeviceAllocationGroup.class, propertyName = "deviceAllocations")
    @Display(name = "Group", orderingHint = 15)
	@DomainProperty(owner = true)
	@ModalDisplay(@Modal(mode = Mode.MULTIPLE_READ))
    public DeviceAllocationGroup getDeviceAllocationGroup() {
        return this.deviceAllocationGroup;
    }

    /**
     * Deleting the allocation removes its data files, declared both for JPA through
     * CascadeType.REMOVE and for the domain association through cascadeDeletes.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "deviceAllocation", cascade = CascadeType.REMOVE)
    @Association(implementationClass = DeviceDataFile.class, propertyName = "deviceAllocation", cascadeDeletes = true)
    public Set<DeviceDataFile> getDeviceDataFiles() {
        return this.deviceDataFiles;
    }
    
    /**
     * Returns a new list holding only files whose provideDeleted is false. Both range lookups
     * below start from this list, so deleted files never reach them.
     */
    public List<DeviceDataFile> provideDeviceDataFiles(){
    	return getDeviceDataFiles().stream().filter(ddf -> !ddf.provideDeleted()).collect(Collectors.toList());
	}

    @Override
    @Id
    @Column(name = "id", unique = true, nullable = false)
    @GeneratedValue(generator = "deviceallocation_id_seq")
    public long getId() {
        return this.id;
    }

    @Lob
    @Type(type = "org.hibernate.type.TextType")
    @Custom(customiserClass = TextAreaCustomiser.class, parameters = { @NamedParameter(name = "lines", intValue = 3), @NamedParameter(name = "width", intValue = 400) })
    @Display(name = "Notes", orderingHint = 70)
    public String getNotes() {
        return this.notes;
    }

    @Display(name = "Placement", orderingHint = 5)
	@ModalDisplay(@Modal(mode = Mode.MULTIPLE_READ))
    public ReservedLabels getPlacement() {
        return this.placement;
    }

        /**
         * Only non-deleted RECORDING files are checked, using containsDateRange with its flag
         * false, whereas the range lookup below passes true. When several match, the first in the
         * set's iteration order wins; an empty Optional means none matched.
         */
        public Optional<DeviceDataFile> provideDeviceDataFileContainingDateRange(DatePair dateRange){
    	return provideDeviceDataFiles().stream()
    			.filter(ddf -> ddf.getType().equals(DeviceDataFile.Type.RECORDING))
    			.filter(ddf -> ddf.containsDateRange(dateRange, false))
    			.findFirst();
	}
    
    public List<DeviceDataFile> provideDeviceDataFilesForRange(DatePair dateRange){
        
        // Keyed by the deviceId of each file's own device rather than this allocation's device, so
        // files from different devices each get their own slot.
        Map<String, DeviceDataFile> map = new HashMap<>();

        // We're only interested in the most *recent* overlapping DDFs.  Note that we ignore DDF type here.

        for (DeviceDataFile ddf : provideDeviceDataFiles()) {
            if (ddf.containsDateRange(dateRange, true)) {
                String deviceId = ddf.getDevice().getDeviceId();
                DeviceDataFile storedDdf = map.get(deviceId);
                if (storedDdf == null) {
                    map.put(deviceId, ddf);
                    continue;
                }
                // Replacement needs a strictly later recordingStart. For device "A", files
                // starting at 09:00 and then 10:00 leave the 10:00 file, while two files with
                // equal starts keep whichever was seen first.
                if (ddf.getRecordingStart().after(storedDdf.getRecordingStart())) {
                    // if 'ddf' is more recent, replace.
                    map.replace(deviceId, ddf);
                }
            }
        }
        // HashMap values have no defined order, so callers get at most one file per deviceId in
        // unspecified order, or an empty list when nothing overlaps.
        List<DeviceDataFile> l = new ArrayList<>(map.values());
        return l;
    }
    
    /**
     * An allocation with no group counts as inactive; otherwise the group's own provideIsActive
     * decides.
     */
    public boolean provideIsActive() {
    	return deviceAllocationGroup == null ? false : deviceAllocationGroup.provideIsActive();
    }

    @Override
    public StudySubject provideStudySubject() {
    	// Returns null when the allocation has no group, so HasStudySubject callers must handle a
    	// missing subject.
    	return deviceAllocationGroup == null ? null : deviceAllocationGroup.getStudySubject();
    }

    public void setDevice(Device device) {
        Device old_device = this.device;
        this.device = device;
        propertyChangeSupport().firePropertyChange("device", old_device, device);
    }

    public void setDeviceAllocationGroup(DeviceAllocationGroup deviceAllocationGroup) {
        DeviceAllocationGroup old_deviceAllocationGroup = this.deviceAllocationGroup;
        this.deviceAllocationGroup = deviceAllocationGroup;
        propertyChangeSupport().firePropertyChange("deviceAllocationGroup", old_deviceAllocationGroup, deviceAllocationGroup);
    }

    public void setDeviceDataFiles(Set<DeviceDataFile> deviceDataFiles) {
        Set<DeviceDataFile> old_deviceDataFiles = this.deviceDataFiles;
        this.deviceDataFiles = deviceDataFiles;
        propertyChangeSupport().firePropertyChange("deviceDataFiles", old_deviceDataFiles, deviceDataFiles);
    }

    /**
     * Unlike the other setters, this one fires no property-change event.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setNotes(String notes) {
        String old_notes = this.notes;
        this.notes = notes;
        propertyChangeSupport().firePropertyChange("notes", old_notes, notes);
    }

    public void setPlacement(ReservedLabels placement) {
        ReservedLabels old_placement = this.placement;
        this.placement = placement;
        propertyChangeSupport().firePropertyChange("placement", old_placement, placement);
    }
}
