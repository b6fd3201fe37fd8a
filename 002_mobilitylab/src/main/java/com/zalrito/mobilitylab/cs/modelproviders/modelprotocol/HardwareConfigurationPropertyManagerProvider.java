/*
 * Holds the PropertyManagerBase that hardware code reads through the static getPropertyManager,
 * and defaults it to the MobilityLab property manager. Both static methods go through the registry
 * singleton, so a replacement set on that instance is seen by every later getPropertyManager
 * caller.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.common.util.PropertyManagerBase;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;

/**
 * This class allows hardware communication classes to use a different PropertyManagerBase 
 * than MobilityLabPropertyManager.
 * 
 * Example:
 * 
 *   HardwareConfigurationPropertyManagerProvider.get().setPropertyManagerBase(someOtherPropertyManagerBase);
 *   
 * which will affect subsequent calls to HardwareConfigurationPropertyManagerProvider.getPropertyManager
 *
 */
@Reflected
@Registration.Singleton
public class HardwareConfigurationPropertyManagerProvider {

	/**
	 * Captured once when the singleton is created, and kept until setPropertyManagerBase replaces
	 * it.
	 */
	private PropertyManagerBase propertyManagerBase = MobilityLabPropertyManager.getInstance();

	public static HardwareConfigurationPropertyManagerProvider get() {
		return (HardwareConfigurationPropertyManagerProvider) Registry
				.impl(HardwareConfigurationPropertyManagerProvider.class);
	}

	public static PropertyManagerBase getPropertyManager() {
		return get().propertyManagerBase;
	}

	/**
	 * Returns the MobilityLab property manager directly and ignores any replacement held in the
	 * field.
	 */
	protected PropertyManagerBase get0() {
		return MobilityLabPropertyManager.getInstance();
	}

	public void setPropertyManagerBase(PropertyManagerBase propertyManagerBase) {
		this.propertyManagerBase = propertyManagerBase;
	}
}
