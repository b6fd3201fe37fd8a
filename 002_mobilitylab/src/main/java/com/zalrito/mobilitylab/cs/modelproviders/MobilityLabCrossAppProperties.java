/*
 * A registry singleton holding one flag that marks the running app as the RCP app; it stays false
 * until a caller sets it.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

@Registration.Singleton
public class MobilityLabCrossAppProperties {	
	
	private boolean mobilityLabRcpApp;
	
	public static MobilityLabCrossAppProperties get() {
		return Registry.impl(MobilityLabCrossAppProperties.class);
	}	

	public boolean isMobilityLabRcpApp() {
		return mobilityLabRcpApp;
	}

	public void setMobilityLabRcpApp(boolean mobilityLabRcpApp) {
		this.mobilityLabRcpApp = mobilityLabRcpApp;
	}	
}
