/*
 * A plain bean for a user's hardware setup: label-keyed placement and custom-label maps, anchor
 * distances and height, a wireless channel and a record mode. Each of these has a getter and a
 * setter with no validation.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import com.zalrito.common.util.ReservedLabels;
import com.zalrito.motionstudio.models.RecordMode;

import java.util.List;
import java.util.Map;

public class UserHardwareConfiguration {

	Map<ReservedLabels, String> placements;
	Map<ReservedLabels, String> customLabels;
	List<AnchorDistance> anchorDistances;
	
	/**
	 * Boxed, so it stays null until set, unlike wirelessChannel.
	 */
	Float anchorHeight; 
	
	/**
	 * As a primitive short it reads 0 until a setter call.
	 */
	short wirelessChannel;
	
	/**
	 * The only field with a non-default starting value, so a new configuration records in
	 * wireless-sync mode unless changed.
	 */
	RecordMode recordMode = RecordMode.WIRELESS_SYNC;

	public UserHardwareConfiguration() {
	}

	public List<AnchorDistance> getAnchorDistances() {
		return anchorDistances;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through this
	 * configuration.
	 */
	public void setAnchorDistances(List<AnchorDistance> anchorDistances) {
		this.anchorDistances = anchorDistances;
	}

	public Float getAnchorHeight() {
		return anchorHeight;
	}

	public void setAnchorHeight(Float anchorHeight) {
		this.anchorHeight = anchorHeight;
	}

	public Map<ReservedLabels, String> getPlacements() {
		return placements;
	}

	public void setPlacements(Map<ReservedLabels, String> placements) {
		this.placements = placements;
	}

	public Map<ReservedLabels, String> getCustomLabels() {
		return customLabels;
	}

	public void setCustomLabels(Map<ReservedLabels, String> customLabels) {
		this.customLabels = customLabels;
	}

	public short getWirelessChannel() {
		return wirelessChannel;
	}

	public void setWirelessChannel(short wirelessChannel) {
		this.wirelessChannel = wirelessChannel;
	}

	public RecordMode getRecordMode() {
		return recordMode;
	}

	public void setRecordMode(RecordMode recordMode) {
		this.recordMode = recordMode;
	}

}
