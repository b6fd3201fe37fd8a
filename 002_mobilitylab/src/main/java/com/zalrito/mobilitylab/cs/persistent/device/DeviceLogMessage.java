/*
 * Persistent entity for one log line reported for a device: its date, text and remote IP address,
 * with two separate device links. The "device" link owns the message, appears in that device's
 * deviceLogMessages, and decides the study subject the message answers to. The "originating" link
 * is a second lazy many-to-one with no declared inverse. Only date and message carry display
 * metadata for multi-row views. Every setter except setId fires a property-change event with the
 * old and new values.
 */
package com.zalrito.mobilitylab.cs.persistent.device;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domain.DomainTransformPropagation;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.gwittir.customiser.DateBoxCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.ExpandableLabelCustomiser;

import com.zalrito.mobilitylab.cs.persistent.HasStudySubject;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * Every operation needs admin access, and read also names the study-subject read rule. Write has
 * no rule, unlike the chunk entity. Transforms are marked for non-persistent propagation, and
 * multi-row display is restricted to specified properties.
 */
@Entity
@Table(name = "devicelogmessage")
@Bean
@SequenceGenerator(name = "devicelogmessage_id_seq", 
				   sequenceName = "devicelogmessage_id_seq")
@ObjectPermissions(
		create = @Permission(access = AccessLevel.ADMIN),
		read = @Permission(access = AccessLevel.ADMIN,rule="RULE_STUDY_SUBJECT_OBJECTS_READ"),
		write = @Permission(access = AccessLevel.ADMIN),
		delete = @Permission(access = AccessLevel.ADMIN))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
@DomainTransformPropagation(DomainTransformPropagation.PropagationType.NON_PERSISTENT)
public class DeviceLogMessage extends MxEntity<DeviceLogMessage> implements HasStudySubject {

	/**
	 * Owning device; provideStudySubject goes through this link only.
	 */
	private Device device;

	/**
	 * Kept apart from the owning device. It carries no Association, so no collection on Device
	 * mirrors it.
	 */
	private Device originatingDevice;

	private Date date;

	private String message;

	public static DeviceLogMessage create() {
		return Domain.create(DeviceLogMessage.class);
	}

	/**
	 * Stays 0 until it is set by the id constructor or by setId.
	 */
	protected volatile long id = 0L;

	/**
	 * Has no mapping annotations on its getter, so default column mapping applies.
	 */
	private String remoteIpAddress;

	public DeviceLogMessage() {
	}

	public DeviceLogMessage(long id) {
		this.id = id;
	}

	@Override
	public String displayName() {
		return toStringEntity();
	}

	public Map<String, Object> generateJsonMap() {
		Map<String, Object> jsonMap = new HashMap<>();
		jsonMap.put("id", id);
		return jsonMap;
	}

	/**
	 * Ordering hint 15 places the date before the message (16). The date is shown through the date
	 * customiser in ISO 8601 form, and is read-only in multi-row views.
	 */
	@Display(name = "Date", orderingHint = 15)
	@Custom(customiserClass = DateBoxCustomiser.class, parameters = { @NamedParameter(name = "ISO_8601", booleanValue = true) })
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	public Date getDate() {
		return this.date;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = Device.class, propertyName = "deviceLogMessages")
	public Device getDevice() {
		return this.device;
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "devicelogmessage_id_seq")
	public long getId() {
		return id;
	}

	/**
	 * Stored as unbounded text. In multi-row views it shows as an expandable label capped at width
	 * 30, inline rather than as a popup, with newlines not turned into breaks.
	 */
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Message", orderingHint = 16)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ExpandableLabelCustomiser.class, parameters = {
			@NamedParameter(name = "forceColumnWidth", booleanValue = true),
			@NamedParameter(name = "SHOW_AS_POPUP", booleanValue = false),
			@NamedParameter(name = "showNewlinesAsBreaks", booleanValue = false),
			@NamedParameter(name = "maxLabelWidth", intValue = 30) })))
	public String getMessage() {
		return this.message;
	}

	/**
	 * Lazy like the owning device, but with no inverse property declared.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	public Device getOriginatingDevice() {
		return this.originatingDevice;
	}

	public String getRemoteIpAddress() {
		return remoteIpAddress;
	}

	/**
	 * Returns null for a message that has no owning device. The originating device is never
	 * consulted as a fallback.
	 */
	@Override
	public StudySubject provideStudySubject() {
		if(getDevice() == null){
			return null;
		}
		return getDevice().provideStudySubject();
	}

	public void setDate(Date date) {
		Date old_date = this.date;
		this.date = date;
		propertyChangeSupport().firePropertyChange("date", old_date, date);
	}

	public void setDevice(Device device) {
		Device old_device = this.device;
		this.device = device;
		propertyChangeSupport().firePropertyChange("device", old_device, device);
	}

	/**
	 * Fires no property-change event, unlike the other setters.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setMessage(String message) {
		String old_message = this.message;
		this.message = message;
		propertyChangeSupport().firePropertyChange("message", old_message, message);
	}

	public void setOriginatingDevice(Device originatingDevice) {
		Device old_originatingDevice = this.originatingDevice;
		this.originatingDevice = originatingDevice;
		propertyChangeSupport().firePropertyChange("originatingDevice", old_originatingDevice, originatingDevice);
	}

	public void setRemoteIpAddress(String remoteIpAddress) {
		String old_remoteIpAddress = this.remoteIpAddress;
		this.remoteIpAddress = remoteIpAddress;
		propertyChangeSupport().firePropertyChange("remoteIpAddress", old_remoteIpAddress, remoteIpAddress);
	}
}
