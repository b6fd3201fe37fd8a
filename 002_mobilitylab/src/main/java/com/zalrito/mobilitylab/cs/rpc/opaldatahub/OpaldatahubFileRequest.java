/*
 * JSON-mapped request for one byte range of a named file, given by from and to offsets.
 */
package com.zalrito.mobilitylab.cs.rpc.opaldatahub;

import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.FormatBuilder;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@Bean(Bean.PropertySource.FIELDS)
public class OpaldatahubFileRequest {
	@JsonProperty("to_offset")
	public long toOffset;

	@JsonProperty("from_offset")
	public long fromOffset;

	@JsonProperty("file_name")
	public String file_name;

	/**
	 * Gives the length of the range. For example, fromOffset 100 and toOffset 350 give 250, and a
	 * toOffset below fromOffset gives a negative value.
	 */
	public long size() {
		return toOffset - fromOffset;
	}

	@Override
	public String toString() {
		return FormatBuilder.keyValues("file_name", file_name, "fromOffset", fromOffset, "toOffset",
				toOffset);
	}
}
