/*
 * Persists one device type and reserved label pair as a child of a DeviceAllocationConfiguration,
 * which is marked as the owning side of the association. The element has no study of its own:
 * provideStudy walks up to the parent configuration, and the permission rules name study read and
 * write rules. Each setter except setId records the previous value and fires a property change
 * carrying the old and new values. generateJsonMap flattens the id, the client local id and both
 * enum values into a map.
 */
package com.zalrito.mobilitylab.cs.persistent.device;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.DomainProperty;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.Mode;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;

import com.zalrito.common.util.ReservedLabels;
import com.zalrito.mobilitylab.cs.persistent.HasStudy;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.Study;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Reading is gated by the study read rule at admin level, while creating, writing and deleting all
 * use the study write rule.
 */
@Entity
@Table(name = "deviceAllocationConfigurationElement")
@Bean
@SequenceGenerator(name = "deviceallocationconfigurationelement_id_seq", sequenceName = "deviceallocationconfigurationelement_id_seq")
@ObjectPermissions(
        create = @Permission(
                access = AccessLevel.ADMIN,
                rule = "RULE_STUDY_WRITE"),
        read = @Permission(
                access = AccessLevel.ADMIN,
                rule = "RULE_STUDY_READ"),
        write = @Permission(
                access = AccessLevel.ADMIN,
                rule = "RULE_STUDY_WRITE"),
        delete = @Permission(
                access = AccessLevel.ADMIN,
                rule = "RULE_STUDY_WRITE"))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class DeviceAllocationConfigurationElement
		extends MxEntity<DeviceAllocationConfigurationElement>
		implements HasStudy {
	/**
	 * Instances come from Domain.create rather than a constructor, and stream likewise draws
	 * elements of this class from Domain.
	 */
	public static DeviceAllocationConfigurationElement create() {
		return Domain.create(DeviceAllocationConfigurationElement.class);
	}

	public static Stream<DeviceAllocationConfigurationElement> stream() {
		return Domain.stream(DeviceAllocationConfigurationElement.class);
	}

	private DeviceType deviceType;

	private ReservedLabels reservedLabel;

	private DeviceAllocationConfiguration deviceAllocationConfiguration;

	/**
	 * Stays zero until setId assigns it; getId exposes it as the primary key drawn from the named
	 * sequence.
	 */
	protected volatile long id = 0;

	@Override
	public String displayName() {
		// Gives null when no reserved label is set, otherwise the label's toString.
		return getReservedLabel() == null ? null
				: getReservedLabel().toString();
	}

	/**
	 * Both deviceType and reservedLabel must be set before calling, because each is turned into a
	 * string with toString directly.
	 */
	public Map<String, Object> generateJsonMap() {
		Map<String, Object> jsonMap = new HashMap<>();
		jsonMap.put("id", id);
		// The local id is looked up by TransformManager for this object's domain identity, which
		// is cast back to this type for the call.
		jsonMap.put("localId",
				TransformManager.get().getLocalIdForClientInstance(
						(DeviceAllocationConfigurationElement) domainIdentity()));
		jsonMap.put("deviceType", deviceType.toString());
		jsonMap.put("reservedLabel", reservedLabel.toString());
		return jsonMap;
	}

	/**
	 * This element is the owned side; the parent exposes the reverse side under
	 * deviceAllocationConfigurationElements.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = DeviceAllocationConfiguration.class, propertyName = "deviceAllocationConfigurationElements")
	@DomainProperty(owner = true)
	@ModalDisplay(@ModalDisplay.Modal(mode = Mode.MULTIPLE_READ))
	@Display(name = "Configuration", orderingHint = 5)
	public DeviceAllocationConfiguration getDeviceAllocationConfiguration() {
		return this.deviceAllocationConfiguration;
	}

	@Enumerated(EnumType.STRING)
	@Display(name = "Device type", orderingHint = 10)
	@ModalDisplay(@ModalDisplay.Modal(mode = Mode.MULTIPLE_READ))
	public DeviceType getDeviceType() {
		return this.deviceType;
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "deviceallocationconfigurationelement_id_seq")
	public long getId() {
		return this.id;
	}

	@Enumerated(EnumType.STRING)
	@Display(name = "Reserved label", orderingHint = 8)
	@ModalDisplay(@ModalDisplay.Modal(mode = Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)))
	public ReservedLabels getReservedLabel() {
		return this.reservedLabel;
	}

	@Override
	public Study provideStudy() {
		// Without a parent configuration there is no study to report, so null is returned instead
		// of delegating.
		if (deviceAllocationConfiguration == null) {
			return null;
		}
		return deviceAllocationConfiguration.provideStudy();
	}

	public void setDeviceAllocationConfiguration(
			DeviceAllocationConfiguration deviceAllocationConfiguration) {
		// The old value is captured before the field changes so listeners get the correct before
		// and after pair.
		DeviceAllocationConfiguration old_deviceAllocationConfiguration = this.deviceAllocationConfiguration;
		this.deviceAllocationConfiguration = deviceAllocationConfiguration;
		propertyChangeSupport().firePropertyChange(
				"deviceAllocationConfiguration",
				old_deviceAllocationConfiguration,
				deviceAllocationConfiguration);
	}

	public void setDeviceType(DeviceType deviceType) {
		DeviceType old_deviceType = this.deviceType;
		this.deviceType = deviceType;
		propertyChangeSupport().firePropertyChange("deviceType", old_deviceType,
				deviceType);
	}

	/**
	 * Unlike the other setters, assigning the id fires no property change.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setReservedLabel(ReservedLabels reservedLabel) {
		ReservedLabels old_reservedLabel = this.reservedLabel;
		this.reservedLabel = reservedLabel;
		propertyChangeSupport().firePropertyChange("reservedLabel",
				old_reservedLabel, reservedLabel);
	}
}
