package com.zalrito.mobilitylab.cs;

import cc.alcina.framework.common.client.domain.Domain;

import com.zalrito.common.util.ReservedLabels;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfigurationElement;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceMode;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceType;

/**
 * Repeated calls add nothing for names the study already has.
 */
public class DeviceAllocationUtil {
	
	/**
	 * This method creates the default device allocation configurations for the study.
	 */
	public static void createDefaultDeviceAllocationConfigurations(Study study) {
		// When this method is invoked enable device allocations.
		study.setAllowDeviceAllocationConfigurations(true);
		// Active in-clinic.
		createDeviceAllocationConfiguration("Active In-Clinic", DeviceMode.SYNCHRONIZED_STREAMING, true, false, study);
		// Active remote.
		createDeviceAllocationConfiguration("Active Remote", DeviceMode.SYNCHRONIZED_LOGGING, true, true, study);
		// Passive Actigraphy.
		createDeviceAllocationConfiguration("Passive Actigraphy", DeviceMode.ACTIGRAPHY, true, true, study);
		// Create the lumbar device allocation configurations (if necessary).
		DeviceAllocationConfiguration dac = createDeviceAllocationConfiguration("Passive Lumbar", DeviceMode.PASSIVE_LUMBAR, false, true, study);
		// Only the lumbar result is checked; a null from the other three calls just means that
		// name already existed.
		if (dac == null) {
			// If the DeviceAllocationConfiguration already exists then return.
			return;
		}
		// Create a DeviceAllocationConfigurationElement.
		DeviceAllocationConfigurationElement dace = Domain.create(DeviceAllocationConfigurationElement.class);
		// The lumbar element is created only with a new Passive Lumbar configuration; an existing
		// one gets no element added, even if it has none.
		dace.setReservedLabel(ReservedLabels.LUMBAR);
		dace.setDeviceType(DeviceType.OPAL);
		// The element reaches the study only through this configuration.
		dace.setDeviceAllocationConfiguration(dac);
	}	
	
	/**
	 * Create a device allocation configuration so long as one doesn't already exist for the given
	 * study and with the provided name.
	 * @param name The name for the new device allocation configuration.  It must be unique within the study
	 * else nothing will be created.
	 * @param deviceMode The device mode of the new device allocation configuration.
	 * @param allowUnsiecifiedDevices Whether to allow unspecified devices or not.
	 * @param requiresSubject If true then a subject is required.  If false then not.
	 * @param study The study to which this device configuration belongs.
	 * @return A DeviceAllocationConfiguration or null if one with this name already exists.
	 */
	private static DeviceAllocationConfiguration createDeviceAllocationConfiguration(String name,
			DeviceMode deviceMode, boolean allowUnsiecifiedDevices, boolean requiresSubject,
			Study study) {
		// Check to see if this device allocation config already exists for the study.
		DeviceAllocationConfiguration existing = study.provideDeviceAllocationConfiguration(name);
		// The match is by name only; an existing configuration with a different mode or flags is
		// left unchanged.
		if (existing != null) {
			return null;
		}
		// Otherwise, create a new configuration.
		DeviceAllocationConfiguration dac = Domain.create(DeviceAllocationConfiguration.class);
		dac.setName(name);
		dac.setDeviceMode(deviceMode);
		dac.setAllowUnspecifiedDevices(allowUnsiecifiedDevices);
		dac.setRequiresSubject(requiresSubject);
		dac.setStudy(study);

		return dac;
	}
}
