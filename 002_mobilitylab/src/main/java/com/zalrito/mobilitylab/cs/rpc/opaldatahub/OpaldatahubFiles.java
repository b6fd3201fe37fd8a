/*
 * List of file records for one dock, serialised to JSON through JdkServices.
 */
package com.zalrito.mobilitylab.cs.rpc.opaldatahub;

import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.Ax;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@TypeSerialization(reflectiveSerializable = false)
@Bean(Bean.PropertySource.FIELDS)
public class OpaldatahubFiles {
	@JsonProperty("dock_id")
	public String dockId;

	@JsonProperty("files")
	public List<OpaldatahubFile> files = new ArrayList<>();

	public String serialize() {
		return JdkServices.get().jacksonSerialize(this);
	}

	@Override
	public String toString() {
		// Reports only the count of files, not their contents.
		return Ax.format("dock: %s - %s files", dockId, files.size());
	}
}
