package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.mobilitylab.cs.device.UserHardwareConfiguration;
import com.zalrito.motionstudio.models.SystemConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Use this singleton as a way for the Controllers player to
 * push hardware states up to the UI.
 * 
 */
@Registration.Singleton
public class ConfigurationModel {
	
	/**
	 * Convenience enum to send actions to the model from other parts of the system
	 */
	public enum ConfigurationUIState{
		/**
		 * CONTINUE is the initial value and the one reset() restores. The firmware-retry player
		 * acts only on CANCEL_CONFIGURATION and RETRY_FIRMWARE.
		 */
		CONTINUE, CANCEL_CONFIGURATION,  CLEAR_SD_CARD, UPDATE_FIRMWARE,
		RETRY_FIRMWARE, VCOM_TO_USB, CANCEL_VCOM_TO_USB
	}
	
	/**
	 * Get the registered singleton
	 * @return
	 */
	public synchronized static ConfigurationModel get() {
		// Registry-held singleton, so the consort, the players and the UI all share one model.
		return Registry.impl(ConfigurationModel.class);
	}
	
	private ConfigurationConsortType consortType;
	private int numDocks = 0;
	private List<ConfigurationMessage> messages = new ArrayList<ConfigurationMessage>();
	private HashMap<String, String> caseIdDisplayLabelMap = new HashMap<String, String>();
	private List<String> detectedSensorIds = new ArrayList<String>();
	private ArrayList<String> apIds = new ArrayList<String>();;
	/**
	 * proposedConfig is not touched by reset(), so it carries over from one consort to the next.
	 */
	private UserHardwareConfiguration proposedConfig;
	private SystemConfig currentSystemConfig;
	
	private ConfigurationState currentState;
	
	private volatile ConfigurationUIState uiState = ConfigurationUIState.CONTINUE;
	private boolean apNeedsUpdate = false;
	private boolean monitorNeedsUpdate = false;
	private boolean dsNeedsUpdate = false;
	
	/**
	 * Add a message to be displayed in the UI
	 * @param message
	 */
	public void addMessage(ConfigurationMessage message) {
		messages.add(message);
	}
	
	/**
	 * Clear all messages from the model
	 */
	public void clearMessages() {
		messages.clear();
	}
	
	/**
	 * Get all the messages that have been sent to the GUI (created by player tasks)
	 * @return
	 */
	public List<ConfigurationMessage> getAllMessages() {
		// Returns the live list. It stops seeing new messages once reset() swaps in a new list.
		return messages;
	}
	
	/**
	 * Get the ids and display labels for the sensors
	 * @return
	 */
	public HashMap<String, String> getCaseIdDisplayLabelMap() {
		return caseIdDisplayLabelMap;
	}
	
	/**
	 * What are we doing in this consort
	 * @return
	 */
	public ConfigurationConsortType getConsortType() {
		return consortType;
	}
	
	/**
	 * Get the most recent consort state
	 * @return
	 */
	public ConfigurationState getCurrentState() {
		return currentState;
	}
	
	/**
	 * Get the existing hardware's existing system configuration
	 * @return
	 */
	public SystemConfig getCurrentSystemConfig() {
		return currentSystemConfig;
	}
	
	/**
	 * Get access points that are in the hardware configuration
	 * @return
	 */
	public ArrayList<String> getDetectedAPIds() {
		return apIds;
	}
	
	/**
	 * Gets all sensors that are present in the hardware
	 * @return
	 */
	public List<String> getDetectedSensorIds() {
		return detectedSensorIds;
	}
	
	/**
	 * How many docks are in use on the existing hardware
	 * @return
	 */
	public int getNumDocks() {
		return numDocks;
	}
	
	/**
	 * Get the proposed hardware configuration (if any)
	 * @return
	 */
	public UserHardwareConfiguration getProposedConfig() {
		return proposedConfig;
	}
	
	/**
	 * What is the UI asking the consort to do?
	 * @return
	 */
	public ConfigurationUIState getUiState() {
		return uiState;
	}
	
	/**
	 * Was there an error in configuration?
	 * @return
	 */
	public boolean hasErrorMessage() {
		// True once any player has added an ERROR message since the last reset().
		return 
				messages.stream().anyMatch(d -> d.getType().equals(ConfigurationMessage.ConfigurationMessageType.ERROR));
	}

	/**
	 * Does the access point need an update?
	 * @return
	 */
	public boolean isApNeedsUpdate() {
		return apNeedsUpdate;
	}

	/**
	 * Does the device state need to update?
	 * @return
	 */
	public boolean isDsNeedsUpdate() {
		return dsNeedsUpdate;
	}

	/**
	 * Does the monitor sensor firmware need to update?
	 * @return
	 */
	public boolean isMonitorNeedsUpdate() {
		return monitorNeedsUpdate;
	}
	
	/**
	 * Called from <code>ConfigurationConsort</code> before it starts
	 * Instantiating a new <code>ConfigurationConsort</code> 
	 * is a good time to reset all the model variables to make sure we
	 * only notify the UI of evvents WRT the current consort
	 */
	public synchronized void reset() { 
		consortType = null;
		numDocks = 0;
		// New collections are created rather than cleared, so references handed out earlier keep
		// their old contents.
		messages = new ArrayList<ConfigurationMessage>();
		caseIdDisplayLabelMap = new HashMap<String, String>();
		detectedSensorIds = new ArrayList<String>();
		apIds = new ArrayList<String>();
		currentSystemConfig = null;
		currentState = null;
		uiState = ConfigurationUIState.CONTINUE;
		apNeedsUpdate = false;
		monitorNeedsUpdate = false;
		dsNeedsUpdate = false;
	}
	
	/**
	 * Does the access point need an update?
	 * @param apNeedsUpdate
	 */
	public void setApNeedsUpdate(boolean apNeedsUpdate) {
		this.apNeedsUpdate = apNeedsUpdate;
	}
	
	/**
	 * What are the ids and display labels for the sensors
	 * @param detectedSensorLabelMap
	 */
	public void setCaseIdDisplayLabelMap(HashMap<String, String> detectedSensorLabelMap) {
		// The map is kept by reference, and its keys are appended without clearing first. A second
		// call before reset() adds the same IDs again.
		this.caseIdDisplayLabelMap = detectedSensorLabelMap;
		detectedSensorIds.addAll(caseIdDisplayLabelMap.keySet());
	}
	
	/**
	 * Set the consort type when the hardware configuration consort
	 * first starts up
	 * @param consortType
	 */
	public void setConsortType(ConfigurationConsortType consortType) {
		this.consortType = consortType;
	}
	
	/**
	 * Called through the consort's state listener for each registered state.
	 */
	public void setCurrentState(ConfigurationState currentState) {
		this.currentState = currentState;
	}
	
	/**
	 * Set the current system config of existing hardware
	 * @param currentSystemConfig
	 */
	public void setCurrentSystemConfig(SystemConfig currentSystemConfig) {
		this.currentSystemConfig = currentSystemConfig;
	}
	
	/**
	 * Set the access point ids from existing hardware
	 * @param apIds
	 */
	public void setDetectedAPIds(ArrayList<String> apIds) {
		// Stored by reference; later changes to the caller's list show up here.
		this.apIds = apIds;
	}
	
	/**
	 * Does the device state need to update
	 * @param dsNeedsUpdate
	 */
	public void setDsNeedsUpdate(boolean dsNeedsUpdate) {
		this.dsNeedsUpdate = dsNeedsUpdate;
	}
	
	/**
	 * Does the monitor sensor firmware need to update
	 * @param monitorNeedsUpdate
	 */
	public void setMonitorNeedsUpdate(boolean monitorNeedsUpdate) {
		this.monitorNeedsUpdate = monitorNeedsUpdate;
	}
	
	/**
	 * Set the number of docks in the proposed configuration
	 * @param numDocks
	 */
	public void setNumDocks(int numDocks) {
		this.numDocks = numDocks;
	}
	
	/**
	 * Set the proposed system hardware configuration
	 * @param proposedConfig
	 */
	public void setProposedConfig(UserHardwareConfiguration proposedConfig) {
		this.proposedConfig = proposedConfig;
	}
	
	/**
	 * Set the UI state (the UI makes a request to the consort)
	 * @param uiState
	 */
	public void setUiState(ConfigurationUIState uiState) {
		this.uiState = uiState;
	}
}
