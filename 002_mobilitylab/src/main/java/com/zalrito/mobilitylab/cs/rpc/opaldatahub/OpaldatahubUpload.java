/*
 * One segment of a device file, holding the offset range, device and dock ids, the segment bytes
 * in base64 with their SHA-1, and the whole-file SHA-1. fromDeviceDataFileAndOffsets builds a
 * segment from raw bytes using JdkServices for encoding and hashing. uncompressAndVerify passes
 * the segment back to JdkServices to get bytes out. The factory never sets compressionMethod,
 * which stays null unless assigned.
 */
package com.zalrito.mobilitylab.cs.rpc.opaldatahub;

import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@TypeSerialization(reflectiveSerializable = false)
@Bean(Bean.PropertySource.FIELDS)
public class OpaldatahubUpload {
	@JsonProperty("to_offset")
	public long toOffset;

	@JsonProperty("from_offset")
	public long fromOffset;

	@JsonProperty("device_id")
	public String deviceId;

	@JsonProperty("dock_id")
	public String dockId;

	@JsonProperty("file_name")
	public String fileName;

	@JsonProperty("bytes_b64")
	@AlcinaTransient
	public String bytesB64;

	@JsonProperty("bytes_hash_sha1")
	public String bytesHashSha1;

	// this should be the same across all upload segments - it is the sha1 hash
	// of the whole file
	@JsonProperty("file_sha1")
	public String fileSha1;

	@JsonProperty("compression_method")
	public String compressionMethod;

	/**
	 * hostDeviceId becomes dockId, and deviceId is taken from the data file's device. The
	 * whole-file hash is supplied by the caller, because only this segment's bytes are passed in.
	 */
	public static OpaldatahubUpload fromDeviceDataFileAndOffsets(String hostDeviceId,
			DeviceDataFile deviceDataFile, String fileSha1Hash, long fromOffset, long toOffset,
			byte[] bytes) {
		OpaldatahubUpload result = new OpaldatahubUpload();
		result.toOffset = toOffset;
		result.dockId = hostDeviceId;
		result.fromOffset = fromOffset;
		result.deviceId = deviceDataFile.getDevice().getDeviceId();
		result.fileName = deviceDataFile.getFileName();
		
		// The base64 text and bytesHashSha1 are both computed from the same raw byte array, so the
		// hash describes exactly the encoded segment.
		result.bytesB64 = JdkServices.get().b64encodeToString(bytes);
		result.bytesHashSha1 = JdkServices.get().sha1(bytes);
		result.fileSha1 = fileSha1Hash;
		return result;
	}

	/**
	 * Any exception from the registered JdkServices comes through here, including
	 * UnsupportedOperationException when the base class is in use.
	 */
	public byte[] uncompressAndVerify() throws Exception {
		return JdkServices.get().uncompressAndVerify(this);
	}
}
