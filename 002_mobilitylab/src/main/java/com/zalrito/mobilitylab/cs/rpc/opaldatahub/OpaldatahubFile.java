/*
 * JSON-mapped record of one device data file, holding its modification date, device id, name and
 * size under snake_case keys. fromDeviceDataFile copies these values from a persisted
 * DeviceDataFile, and OpaldatahubFiles collects such records per dock.
 */
package com.zalrito.mobilitylab.cs.rpc.opaldatahub;

import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.FormatBuilder;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@TypeSerialization(reflectiveSerializable = false)
@Bean(Bean.PropertySource.FIELDS)
public class OpaldatahubFile {
	@JsonProperty("last_modification_date")
	public Date lastModificationDate;

	@JsonProperty("device_id")
	public String deviceId;

	@JsonProperty("file_name")
	public String fileName;

	@JsonProperty("size")
	public long size;

	/**
	 * Reads the id through dataFile.getDevice(), so the file must have a device attached.
	 */
	public static OpaldatahubFile fromDeviceDataFile(DeviceDataFile dataFile) {
		OpaldatahubFile result = new OpaldatahubFile();
		result.lastModificationDate = dataFile.getLastModificationDate();
		result.deviceId = dataFile.getDevice().getDeviceId();
		result.fileName = dataFile.getFileName();
		// The size is the stored file length.
		result.size = dataFile.getLength();
		return result;
	}

	public long size() {
		return size;
	}

	@Override
	public String toString() {
		// The date and size are left out of this short form.
		return FormatBuilder.keyValues("deviceId", deviceId, "fileName", fileName);
	}
}
