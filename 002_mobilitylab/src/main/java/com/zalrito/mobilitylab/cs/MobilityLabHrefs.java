package com.zalrito.mobilitylab.cs;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

/**
 * This class provides static utility methods for href URLs in
 * Mobility Lab.
 */
public class MobilityLabHrefs {

    /**
     * Returns the Mobility Lab base href.
     * 
     * @return The Mobility Lab base href.
     */
    public static String getHostAndProtocol() {
    	// Both public getters return the same provider value.
    	return getMobilityLabBase();
    }
    
  
	private static String getMobilityLabBase() {
		// Looked up on each call; nothing is cached here.
		return Registry.impl(MobilityLabBaseHrefProvider.class)
				.getMobilityLabBase();		
	}

	public static String getMobilityLabResourceBaseHref() {
		return getMobilityLabBase();
	}
	
	/**
	 * Abstract, so a concrete subclass must be registered for the lookup to succeed.
	 */
	@Registration.Singleton
	public static abstract class MobilityLabBaseHrefProvider {
		public abstract String getMobilityLabBase();
	}
}
