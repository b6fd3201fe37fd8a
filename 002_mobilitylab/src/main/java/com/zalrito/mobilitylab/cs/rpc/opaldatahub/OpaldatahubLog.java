/*
 * One log message from a dock, made up of its dock id under the key dock_id plus a date and a
 * message that keep their field names as JSON keys.
 */
package com.zalrito.mobilitylab.cs.rpc.opaldatahub;

import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@TypeSerialization(reflectiveSerializable = false)
@Bean(Bean.PropertySource.FIELDS)
public class OpaldatahubLog {
	@JsonProperty("dock_id")
	public String dockId;

	public Date date;

	public String message;
}
