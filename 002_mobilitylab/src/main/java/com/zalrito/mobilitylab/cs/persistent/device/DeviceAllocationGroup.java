/*
 * Persists a period during which a study subject in a study is tied to a set of DeviceAllocation
 * children, shaped by a DeviceAllocationConfiguration and a status that starts as UNCONFIGURED.
 * The from/to range, where a null end means open-ended, drives three checks: containsDateRange
 * against another range, provideIsActive against the current time, and
 * provideIsWithinAllocationPeriod against a recording time. The provide accessors hide a study or
 * subject that is absent or deleted and drop deleted allocations, and displayName and
 * generateJsonMap build on them. Setters other than setId fire property changes with the old and
 * new values.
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
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.Mode;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.DatePair;
import cc.alcina.framework.gwt.client.gwittir.customiser.DateBoxCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyCustomiser;

import com.zalrito.mobilitylab.cs.persistent.DateFormats;
import com.zalrito.mobilitylab.cs.persistent.HasStudy;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Reads need the device allocation information rule, while create, write and delete each use the
 * study read rule, all at admin level.
 */
@Entity
@Table(name = "deviceAllocationGroup")
@Bean
@SequenceGenerator(name = "deviceallocationgroup_id_seq", sequenceName = "deviceallocationgroup_id_seq")
@ObjectPermissions(
        create = @Permission(
                access = AccessLevel.ADMIN,
                rule = "RULE_STUDY_READ"),
        read = @Permission(
                access = AccessLevel.ADMIN,
                rule = "READ_DEVICE_ALLOCATION_INFORMATION"),
        write = @Permission(
                access = AccessLevel.ADMIN,
                rule = "RULE_STUDY_READ"),
        delete = @Permission(
                access = AccessLevel.ADMIN,
                rule = "RULE_STUDY_READ"))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class DeviceAllocationGroup
		extends MxEntity<DeviceAllocationGroup> implements HasStudy {
	public static DeviceAllocationGroup create() {
		return Domain.create(DeviceAllocationGroup.class);
	}

	public static Stream<DeviceAllocationGroup> stream() {
		return Domain.stream(DeviceAllocationGroup.class);
	}

	/**
	 * New groups start unconfigured; provideIsActive and provideIsConfigured only succeed once
	 * this is CONFIGURED.
	 */
	private DeviceAllocationGroupStatus status = DeviceAllocationGroupStatus.UNCONFIGURED;

	/**
	 * Holds attached allocations without filtering out deleted ones; provideDeviceAllocations is
	 * the filtered view.
	 */
	private Set<DeviceAllocation> deviceAllocations = new LiSet<>();

	private DeviceAllocationConfiguration deviceAllocationConfiguration;

	private Date from;

	/**
	 * A null end leaves the group open-ended in each of the date checks below.
	 */
	private Date to;

	private StudySubject studySubject;

	private Study study;

	private MobilityLabUser creatingUser;

	protected volatile long id = 0;

	/**
	 * Both comparisons are strict: the group must start before the range starts and, when the
	 * group has an end, the range must have an end that the group's end is after. For example, a
	 * group from hour 8 to hour 12 contains hours 9 to 11, but not hours 8 to 11, since equal
	 * starts fail the before test.
	 */
	public boolean containsDateRange(DatePair range) {
		if (range.d1 == null) {
			// the range has no known start date, so no assumptions can be
			// made
			return false;
		}
		if (getFrom() == null) {
			// this group doesn't have a known start
			return false;
		}
		// A group with an end never contains an open-ended range, because a null range.d2 makes
		// the end clause false.
		if (getFrom().before(range.d1)
				&& (getTo() == null || (range.d2 != null
						&& getTo().after(range.d2)))) {
			return true;
		}
		return false;
	}

	@Override
	public void deleteCascadeChildren() {
		// The superclass cascade runs first, then every allocation in the raw set, deleted or not,
		// cascades its own children.
		super.deleteCascadeChildren();
		this.deviceAllocations.forEach(DeviceAllocation::deleteCascadeChildren);
	}

	@Override
	public String displayName() {
		// A missing or deleted subject shows as No Subject; the configuration must be set, since
		// its displayName is called without a null check.
		String studySubjectPublicId = provideStudySubject() == null ? "No Subject"
				: provideStudySubject().getPublicID();
		return Ax.format("%s :: %s :: %s", studySubjectPublicId,
				getDeviceAllocationConfiguration().displayName(), from);
	}

	/**
	 * Nests the JSON of non-deleted allocations and of the configuration, so the configuration
	 * must be set; dates are written with the shared DateFormats pattern.
	 */
	public Map<String, Object> generateJsonMap() {
		Map<String, Object> jsonMap = new HashMap<>();
		jsonMap.put("id", getId());
		jsonMap.put("localId", getLocalId());
		jsonMap.put("deviceAllocations",
				provideDeviceAllocations().stream()
						.map(DeviceAllocation::generateJsonMap)
						.collect(Collectors.toList()));
		jsonMap.put("deviceAllocationConfiguration",
				getDeviceAllocationConfiguration().generateJsonMap());
		jsonMap.put("from", Util.dateToStringSafe(getFrom(), DateFormats.sdf));
		jsonMap.put("to", Util.dateToStringSafe(getTo(), DateFormats.sdf));
		jsonMap.put("status", Util.stringToStringSafe(status.toString()));
		// Defaults to an empty string when the subject is missing or deleted, so the
		// subjectPublicId key is always present.
		String studySubjectPublicId = "";
		if (provideStudySubject() != null) {
			studySubjectPublicId = Util.stringToStringSafe(
					provideStudySubject().getPublicID());
		}
		jsonMap.put("subjectPublicId", studySubjectPublicId);
		// Left null when no creating user is set, then passed through stringToStringSafe like the
		// other text values.
		String creatingUser = null;
		if (this.getCreatingUser() != null) {
			creatingUser = this.getCreatingUser().displayName();
		}
		jsonMap.put("creatingUser", Util.stringToStringSafe(creatingUser));
		return jsonMap;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Display(name = "Creating User", orderingHint = 50)
	@ModalDisplay(@ModalDisplay.Modal(mode = Mode.MULTIPLE_READ))
	public MobilityLabUser getCreatingUser() {
		return this.creatingUser;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = DeviceAllocationConfiguration.class, propertyName = "deviceAllocationGroups")
	@Display(name = "Device allocation configuration", orderingHint = 6)
	@ModalDisplay(@ModalDisplay.Modal(mode = Mode.MULTIPLE_READ))
	public DeviceAllocationConfiguration getDeviceAllocationConfiguration() {
		return this.deviceAllocationConfiguration;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "deviceAllocationGroup", targetEntity = DeviceAllocation.class)
	@Association(implementationClass = DeviceAllocation.class, propertyName = "deviceAllocationGroup", cascadeDeletes = true)
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@Display(name = "Allocations", orderingHint = 8)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = DeviceAllocation.class)
	public Set<DeviceAllocation> getDeviceAllocations() {
		return this.deviceAllocations;
	}

	public List<DeviceAllocation> provideDeviceAllocations() {
		// Builds a new list on each call, skipping allocations whose provideDeleted is true; the
		// order follows the set's iteration.
		return deviceAllocations.stream().filter(dac -> !dac.provideDeleted())
				.collect(Collectors.toList());
	}

	@Display(name = "From", orderingHint = 30)
	@Custom(customiserClass = DateBoxCustomiser.class, parameters = {
			@NamedParameter(name = "ISO_8601", booleanValue = true) })
	@Column(name = "_from")
	@ModalDisplay(@ModalDisplay.Modal(mode = Mode.MULTIPLE_READ))
	public Date getFrom() {
		return this.from;
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "deviceallocationgroup_id_seq")
	@Display(name = "Id", orderingHint = 1)
	@ModalDisplay(@ModalDisplay.Modal(mode = Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)))
	public long getId() {
		return this.id;
	}

	@Enumerated(EnumType.STRING)
	@Display(name = "Configuration Status", orderingHint = 25)
	@ModalDisplay.Modal(mode = Mode.MULTIPLE_READ)
	public DeviceAllocationGroupStatus getStatus() {
		return status;
	}

	@Display(name = "Study", orderingHint = 2)
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = Study.class, propertyName = "deviceAllocationGroups")
	@DomainProperty(owner = true)
	@ModalDisplay(@ModalDisplay.Modal(mode = Mode.MULTIPLE_READ))
	public Study getStudy() {
		return this.study;
	}

	@Display(name = "Subject", orderingHint = 20)
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = StudySubject.class, propertyName = "deviceAllocationGroups")
	@DomainProperty(owner = true)
	@ModalDisplay(@ModalDisplay.Modal(mode = Mode.MULTIPLE_READ))
	public StudySubject getStudySubject() {
		return this.studySubject;
	}

	@Display(name = "To", orderingHint = 40)
	@Custom(customiserClass = DateBoxCustomiser.class, parameters = {
			@NamedParameter(name = "ISO_8601", booleanValue = true) })
	@Column(name = "_to")
	@ModalDisplay(@ModalDisplay.Modal(mode = Mode.MULTIPLE_READ))
	public Date getTo() {
		return this.to;
	}

	public boolean provideIsActive() {
		// A missing or deleted subject makes the group inactive regardless of dates or status.
		if (studySubject == null || studySubject.provideDeleted()) {
			return false;
		}
		Date now = new Date();
		// The status test comes first, so from is only dereferenced for CONFIGURED groups, which
		// therefore need a start date. Both the start and the end are exclusive of now.
		if (status.equals(DeviceAllocationGroupStatus.CONFIGURED)
				&& from.before(now) && (to == null || to.after(now))) {
			return true;
		} else {
			return false;
		}
	}

	public boolean provideIsConfigured() {
		return getStatus().equals(DeviceAllocationGroupStatus.CONFIGURED);
	}

	public boolean provideIsWithinAllocationPeriod(Date recordingDate) {
		// The start gets a five-minute tolerance (5 × 60 × 1000 = 300000 ms) while the end is
		// inclusive. With from at 10:00, a recording at 09:56 passes because from is not after
		// 10:01, but one at 09:54 fails because from is after 09:59. Both from and recordingDate
		// must be non-null.
		if ((getFrom().compareTo(
				new Date(recordingDate.getTime() + (5 * 1000 * 60))) <= 0)
				&& (getTo() == null
						|| getTo().compareTo(recordingDate) >= 0)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Study provideStudy() {
		// Treats a deleted study as absent, so callers through HasStudy see null rather than a
		// deleted entity.
		if (study == null || study.provideDeleted()) {
			return null;
		}
		return this.getStudy();
	}

	public StudySubject provideStudySubject() {
		// Same rule for the subject, relied on by displayName and generateJsonMap.
		if (studySubject == null || studySubject.provideDeleted()) {
			return null;
		}
		return this.getStudySubject();
	}

	public void setCreatingUser(MobilityLabUser creatingUser) {
		MobilityLabUser old_creatingUser = this.creatingUser;
		this.creatingUser = creatingUser;
		propertyChangeSupport().firePropertyChange("creatingUser",
				old_creatingUser, creatingUser);
	}

	@Display(name = "Device allocation configuration")
	public void setDeviceAllocationConfiguration(
			DeviceAllocationConfiguration deviceAllocationConfiguration) {
		DeviceAllocationConfiguration old_deviceAllocationConfiguration = this.deviceAllocationConfiguration;
		this.deviceAllocationConfiguration = deviceAllocationConfiguration;
		propertyChangeSupport().firePropertyChange(
				"deviceAllocationConfiguration",
				old_deviceAllocationConfiguration,
				deviceAllocationConfiguration);
	}

	public void setDeviceAllocations(Set<DeviceAllocation> deviceAllocations) {
		// The given set becomes the field by reference, and the event carries the previous set as
		// the old value.
		Set<DeviceAllocation> old_deviceAllocations = this.deviceAllocations;
		this.deviceAllocations = deviceAllocations;
		propertyChangeSupport().firePropertyChange("deviceAllocations",
				old_deviceAllocations, deviceAllocations);
	}

	public void setFrom(Date from) {
		Date old_from = this.from;
		this.from = from;
		propertyChangeSupport().firePropertyChange("from", old_from, from);
	}

	/**
	 * No property change is fired for the id.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setStatus(DeviceAllocationGroupStatus status) {
		DeviceAllocationGroupStatus old_status = this.status;
		this.status = status;
		propertyChangeSupport().firePropertyChange("status", old_status, status);
	}

	public void setStudy(Study study) {
		Study old_study = this.study;
		this.study = study;
		propertyChangeSupport().firePropertyChange("study", old_study, study);
	}

	public void setStudySubject(StudySubject studySubject) {
		StudySubject old_studySubject = this.studySubject;
		this.studySubject = studySubject;
		propertyChangeSupport().firePropertyChange("studySubject",
				old_studySubject, studySubject);
	}

	public void setTo(Date to) {
		Date old_to = this.to;
		this.to = to;
		propertyChangeSupport().firePropertyChange("to", old_to, to);
	}

	@Override
	public String toString() {
		// Reuses displayName, so it shares its need for a configuration.
		return Ax.format("%s :: %s", toStringEntity(), displayName());
	}
}
