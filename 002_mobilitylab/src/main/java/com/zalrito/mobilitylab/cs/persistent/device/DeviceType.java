/*
 * Device kinds, with a lookup that maps an id string to a kind.
 */
package com.zalrito.mobilitylab.cs.persistent.device;

import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import java.util.regex.Pattern;

@Reflected
public enum DeviceType {
	OPAL, OPAL_DATA_HUB, HANDHELD;
	
	/**
	 * Pattern.matches must cover the whole string, so only "XI-" followed by exactly six digits,
	 * such as "XI-123456", gives OPAL. Any other id throws, because no branch returns the other
	 * two kinds.
	 */
	public static DeviceType getDeviceTypeFromId(String id){
		String opalPat = "^(XI-)\\d{6}";
		if(Pattern.matches(opalPat, id)){
			return DeviceType.OPAL;
		}else{
			throw new UnsupportedOperationException(id +" not a valid ID string.");
		}
	}
}
