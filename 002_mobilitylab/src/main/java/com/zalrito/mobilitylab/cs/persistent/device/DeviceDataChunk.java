/*
 * Persistent entity recording one byte range, from fromOffset to toOffset, of a device data file,
 * with an optional local file path and error message. Each chunk belongs to one DeviceDataFile,
 * and it reaches its study subject through that file. Chunks sort by start offset. Every setter
 * except setId fires a property-change event carrying the old and new values, so the framework
 * sees each field edit.
 */
package com.zalrito.mobilitylab.cs.persistent.device;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.LongPair;

import com.zalrito.mobilitylab.cs.persistent.HasStudySubject;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;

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
 * Create and delete need admin access. Read and write pair admin access with the named
 * study-subject rules.
 */
@Entity
@Table(name = "devicedatachunk")
@Bean
@SequenceGenerator(name = "devicedatachunk_id_seq", 
				   sequenceName = "devicedatachunk_id_seq")
@ObjectPermissions(
		create = @Permission(access = AccessLevel.ADMIN),
		read = @Permission(access = AccessLevel.ADMIN,rule="RULE_STUDY_SUBJECT_OBJECTS_READ"),
		write = @Permission(access = AccessLevel.ADMIN,rule="RULE_STUDY_SUBJECT_OBJECTS_WRITE"),
		delete = @Permission(access = AccessLevel.ADMIN))
public class DeviceDataChunk extends MxEntity<DeviceDataChunk> implements HasStudySubject, Comparable<DeviceDataChunk> {

	private String localFilePath;

	private String errorMessage;

	private DeviceDataFile deviceDataFile;

	/**
	 * Builds new chunks through Domain.create rather than through either constructor directly.
	 */
	public static DeviceDataChunk create() {
		return Domain.create(DeviceDataChunk.class);
	}

	/**
	 * Stays 0 until it is assigned, either by the id constructor or by setId when the sequence
	 * generator supplies it.
	 */
	protected volatile long id = 0L;

	private long fromOffset;

	private long toOffset;

	public DeviceDataChunk() {
	}

	public DeviceDataChunk(long id) {
		this.id = id;
	}

	/**
	 * Compares only fromOffset, so chunks 0–100 and 0–500 compare equal and would collapse into
	 * one entry in a sorted set. Explicit comparisons are used instead of subtraction, because a
	 * long difference cast to int could overflow.
	 */
	@Override
	public int compareTo(DeviceDataChunk o) {
		if (fromOffset < o.getFromOffset()) {
			return -1;
		} else if (fromOffset > o.getFromOffset()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public String displayName() {
		return toStringEntity();
	}

	/**
	 * Exposes only the id; offsets, path and error are left out of the map.
	 */
	public Map<String, Object> generateJsonMap() {
		Map<String, Object> jsonMap = new HashMap<>();
		jsonMap.put("id", id);
		return jsonMap;
	}

	/**
	 * Loaded lazily, and declared as the inverse of the file's "chunks" property.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = DeviceDataFile.class, propertyName = "chunks")
	public DeviceDataFile getDeviceDataFile() {
		return this.deviceDataFile;
	}

	/**
	 * Stored as unbounded text, so long error output is not truncated.
	 */
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getErrorMessage() {
		return this.errorMessage;
	}

	public long getFromOffset() {
		return fromOffset;
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "devicedatachunk_id_seq")
	public long getId() {
		return id;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public long getToOffset() {
		return toOffset;
	}

	/**
	 * Takes the difference of the two offsets: from 100 to 250 gives 150. Nothing checks the
	 * ordering, so reversed offsets give a negative length.
	 */
	public long provideLength() {
		return toOffset - fromOffset;
	}

	/**
	 * Returns null when the chunk has no file yet, instead of failing.
	 */
	@Override
	public StudySubject provideStudySubject() {
		return getDeviceDataFile() == null ? null : getDeviceDataFile().provideStudySubject();
	}

	public void setDeviceDataFile(DeviceDataFile deviceDataFile) {
		DeviceDataFile old_deviceDataFile = this.deviceDataFile;
		this.deviceDataFile = deviceDataFile;
		propertyChangeSupport().firePropertyChange("deviceDataFile", old_deviceDataFile, deviceDataFile);
	}

	public void setErrorMessage(String errorMessage) {
		String old_errorMessage = this.errorMessage;
		this.errorMessage = errorMessage;
		propertyChangeSupport().firePropertyChange("errorMessage", old_errorMessage, errorMessage);
	}

	public void setFromOffset(long fromOffset) {
		long old_fromOffset = this.fromOffset;
		this.fromOffset = fromOffset;
		propertyChangeSupport().firePropertyChange("fromOffset", old_fromOffset, fromOffset);
	}

	/**
	 * Unlike the other setters, fires no property-change event.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setLocalFilePath(String localFilePath) {
		String old_localFilePath = this.localFilePath;
		this.localFilePath = localFilePath;
		propertyChangeSupport().firePropertyChange("localFilePath", old_localFilePath, localFilePath);
	}

	public void setToOffset(long toOffset) {
		long old_toOffset = this.toOffset;
		this.toOffset = toOffset;
		propertyChangeSupport().firePropertyChange("toOffset", old_toOffset, toOffset);
	}

	/**
	 * Puts the offsets in (from, to) order.
	 */
	public LongPair toLongPair() {
		return new LongPair(getFromOffset(), getToOffset());
	}
}
