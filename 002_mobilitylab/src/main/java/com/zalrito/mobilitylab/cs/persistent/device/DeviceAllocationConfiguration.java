/*
 * Holds a named, study-owned configuration for device allocation: a DeviceMode, flags for multiple
 * allocations, subject requirement and unspecified devices, and a set of configuration elements.
 * DeviceAllocationGroup and DeviceAllocationConfigurationElement point back here through their
 * deviceAllocationConfiguration property, so the two sets are inverse views of those references.
 * generateJsonMap flattens the configuration, nesting each element's own map. provideStudy hides
 * an owning study that has been deleted. Setters other than setId fire property-change events
 * carrying the old and new values.
 */
package com.zalrito.mobilitylab.cs.persistent.device;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.AssignmentPermission;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.DomainProperty;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.Modal;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.Mode;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyCustomiser;

import com.zalrito.mobilitylab.cs.persistent.HasStudy;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.Study;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "deviceAllocationConfiguration")
@Bean
@SequenceGenerator(name = "deviceallocationconfiguration_id_seq", sequenceName = "deviceallocationconfiguration_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"), 
	read = @Permission(access = AccessLevel.ADMIN, rule = "READ_DEVICE_ALLOCATION_INFORMATION"), 
	write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"), 
	delete = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class DeviceAllocationConfiguration extends MxEntity<DeviceAllocationConfiguration> implements HasStudy {
    /**
     * Creation goes through Domain.create, and the cast narrows the returned value to this class.
     */
    public static DeviceAllocationConfiguration create() {
        return (DeviceAllocationConfiguration) Domain.create(DeviceAllocationConfiguration.class);
    }

    /**
     * Streams every configuration Domain holds, across all studies; filter on getStudy or
     * provideStudy to scope it.
     */
    public static Stream<DeviceAllocationConfiguration> stream() {
        return Domain.stream(DeviceAllocationConfiguration.class);
    }

    private DeviceMode deviceMode;

    /**
     * Both sets start as empty LiSets, so a new configuration serialises an empty elements list
     * instead of failing on null.
     */
    private Set<DeviceAllocationGroup> deviceAllocationGroups = new LiSet<>();

    private Set<DeviceAllocationConfigurationElement> deviceAllocationConfigurationElements = new LiSet<>();

    private String name;

    /**
     * allowMultiple and requiresSubject start false while allowUnspecifiedDevices starts true, so
     * a new configuration accepts unspecified devices until that flag is cleared.
     */
    private boolean allowMultiple = false;

    private Study study;

    private boolean requiresSubject = false;

    private boolean allowUnspecifiedDevices = true;

    /**
     * Zero until setId or the sequence generator declared on getId assigns a value.
     */
    protected volatile long id = 0L;

    @Override
    public String displayName() {
        return name;
    }

    /**
     * localId comes from TransformManager's client-instance lookup for this object's
     * domainIdentity(). deviceMode must be set, since toString is called on it. Elements appear in
     * the set's iteration order. The map carries allowMultiple and requiresSubject but not
     * allowUnspecifiedDevices or the study.
     */
    public Map<String, Object> generateJsonMap() {
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("id", id);
        jsonMap.put("localId", TransformManager.get().getLocalIdForClientInstance(domainIdentity()));
        jsonMap.put("name", name);
        jsonMap.put("deviceMode", deviceMode.toString());
        jsonMap.put("allowMultiple", allowMultiple);
        jsonMap.put("deviceAllocationConfigurationElements",
                deviceAllocationConfigurationElements.stream().map(dace -> dace.generateJsonMap()).collect(Collectors.toList()));
        jsonMap.put("requiresSubject", requiresSubject);
        return jsonMap;
    }

    @Display(name = "Allow multiple", orderingHint = 49)
    public boolean getAllowMultiple() {
        return allowMultiple;
    }

    @Display(name = "Allow unspecified devices", orderingHint = 60)
    public boolean getAllowUnspecifiedDevices() {
        return allowUnspecifiedDevices;
    }

    /**
     * Inverse side of deviceAllocationConfiguration on DeviceAllocationConfigurationElement. It is
     * edited through OneToManyCustomiser, and XmlTransient leaves it out of XML binding.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "deviceAllocationConfiguration", targetEntity = DeviceAllocationConfigurationElement.class)
    @Association(implementationClass = DeviceAllocationConfigurationElement.class, propertyName = "deviceAllocationConfiguration")
    @Display(name = "Elements", orderingHint = 50)
    @Custom(customiserClass = OneToManyCustomiser.class)
    @OneToManyCustomiser.Args(entityClass = DeviceAllocationConfigurationElement.class)
    @XmlTransient
    public Set<DeviceAllocationConfigurationElement> getDeviceAllocationConfigurationElements() {
        return this.deviceAllocationConfigurationElements;
    }

    /**
     * Inverse side of deviceAllocationConfiguration on DeviceAllocationGroup. Unlike the elements
     * set, it carries no Display or customiser annotations.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "deviceAllocationConfiguration", targetEntity = DeviceAllocationGroup.class)
    @Association(implementationClass = DeviceAllocationGroup.class, propertyName = "deviceAllocationConfiguration")
    public Set<DeviceAllocationGroup> getDeviceAllocationGroups() {
        return this.deviceAllocationGroups;
    }

    @Display(name = "Mode", orderingHint = 30)
	@ModalDisplay(@Modal(mode = Mode.MULTIPLE_READ))
    public DeviceMode getDeviceMode() {
        return this.deviceMode;
    }

    @Override
    @Id
    @Column(name = "id", unique = true, nullable = false)
    @GeneratedValue(generator = "deviceallocationconfiguration_id_seq")
    public long getId() {
        return this.id;
    }

    /**
     * The name is what displayName returns, and in MULTIPLE_READ mode it is rendered with
     * ModelPlaceCustomiser.
     */
    @Display(name = "Name", orderingHint = 1)
	@ModalDisplay(@Modal(mode = Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)))
    public String getName() {
        return this.name;
    }

    @Display(name = "Requires Subject", orderingHint = 45)
	@ModalDisplay(@Modal(mode = Mode.MULTIPLE_READ))
    public boolean getRequiresSubject() {
        return requiresSubject;
    }

    /**
     * Owning side of the link to the study's deviceAllocationConfigurations collection. Its
     * AssignmentPermission is EVERYONE, unlike the ADMIN-level object permissions declared on the
     * class.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @Association(implementationClass = Study.class, propertyName = "deviceAllocationConfigurations")
    @Display(name = "Study", orderingHint = 10)
	@AssignmentPermission(@Permission(access = AccessLevel.EVERYONE))
	@XmlTransient
	@DomainProperty(owner = true)
    public Study getStudy() {
        return this.study;
    }

    /**
     * Returns null both when no study is set and when the study reports provideDeleted. HasStudy
     * callers therefore treat a configuration under a deleted study as having no study.
     */
    @Override
    public Study provideStudy() {
        if (getStudy() == null) {
            return null;
        }
        if (getStudy().provideDeleted()) {
            return null;
        }
        return getStudy();
    }

    public void setAllowMultiple(boolean allowMultiple) {
        boolean old_allowMultiple = this.allowMultiple;
        this.allowMultiple = allowMultiple;
        propertyChangeSupport().firePropertyChange("allowMultiple", old_allowMultiple, allowMultiple);
    }

    public void setAllowUnspecifiedDevices(boolean allowUnspecifiedDevices) {
        boolean old_allowUnspecifiedDevices = this.allowUnspecifiedDevices;
        this.allowUnspecifiedDevices = allowUnspecifiedDevices;
        propertyChangeSupport().firePropertyChange("allowUnspecifiedDevices", old_allowUnspecifiedDevices, allowUnspecifiedDevices);
    }

    /**
     * Replaces the whole set and reports the old and new set instances; adding to or removing from
     * the existing set does not pass through here and fires no event.
     */
    public void setDeviceAllocationConfigurationElements(
            Set<DeviceAllocationConfigurationElement> deviceAllocationConfigurationElements) {
        Set<DeviceAllocationConfigurationElement> old_deviceAllocationConfigurationElements = this.deviceAllocationConfigurationElements;
        this.deviceAllocationConfigurationElements = deviceAllocationConfigurationElements;
        propertyChangeSupport().firePropertyChange("deviceAllocationConfigurationElements", old_deviceAllocationConfigurationElements,
                deviceAllocationConfigurationElements);
    }

    public void setDeviceAllocationGroups(Set<DeviceAllocationGroup> deviceAllocationGroups) {
        Set<DeviceAllocationGroup> old_deviceAllocationGroups = this.deviceAllocationGroups;
        this.deviceAllocationGroups = deviceAllocationGroups;
        propertyChangeSupport().firePropertyChange("deviceAllocationGroups", old_deviceAllocationGroups, deviceAllocationGroups);
    }

    public void setDeviceMode(DeviceMode deviceMode) {
        DeviceMode old_deviceMode = this.deviceMode;
        this.deviceMode = deviceMode;
        propertyChangeSupport().firePropertyChange("deviceMode", old_deviceMode, deviceMode);
    }

    /**
     * Unlike the other setters, this one fires no property-change event.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        String old_name = this.name;
        this.name = name;
        propertyChangeSupport().firePropertyChange("name", old_name, name);
    }

    public void setRequiresSubject(boolean requiresSubject) {
        boolean old_requiresSubject = this.requiresSubject;
        this.requiresSubject = requiresSubject;
        propertyChangeSupport().firePropertyChange("requiresSubject", old_requiresSubject, requiresSubject);
    }

    public void setStudy(Study study) {
        Study old_study = this.study;
        this.study = study;
        propertyChangeSupport().firePropertyChange("study", old_study, study);
    }
}
