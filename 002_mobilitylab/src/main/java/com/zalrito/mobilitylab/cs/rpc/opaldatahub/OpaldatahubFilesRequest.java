/*
 * JSON request listing file ranges, together with file names that may be deleted from the hub, and
 * serialised to suit the peer's protocol version.
 */
package com.zalrito.mobilitylab.cs.rpc.opaldatahub;

import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@Bean(Bean.PropertySource.FIELDS)
public class OpaldatahubFilesRequest {
	@JsonProperty("files")
	public List<OpaldatahubFileRequest> files = new ArrayList<>();

	/**
	 * This field has no JsonProperty, so Jackson uses the field name as its key.
	 */
	public List<String> uploadedAndSafeToDeleteFromHub = new ArrayList<>();

	public String serialize(double version) {
		// protocol versions before 2.0 don't get this field
		if (version < 2) {
			// Nulls the field on this instance itself, so the same object stays null even when
			// serialised later with version 2.0.
			this.uploadedAndSafeToDeleteFromHub = null;
		}
		return JdkServices.get().jacksonSerialize(this);
	}
}
