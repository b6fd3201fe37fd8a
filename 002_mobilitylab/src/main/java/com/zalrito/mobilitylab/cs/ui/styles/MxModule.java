/*
 * Lazily created singleton whose construction styles the page. It reads the theme stylesheet's
 * text into LuxModule's variables first, then has LuxModule interpolate and inject three
 * stylesheets.
 */
package com.zalrito.mobilitylab.cs.ui.styles;

import cc.alcina.framework.gwt.client.lux.LuxModule;

import com.google.gwt.core.client.GWT;

public class MxModule {
	private static MxModule indexModule;

	/**
	 * The first call builds the module and injects the styles. Later calls return the same
	 * instance, so the styles are injected only once.
	 */
	public static MxModule get(){
		if(indexModule == null){
			indexModule = new MxModule();
		}
		return indexModule;
	}

	public MxResources resources = GWT.create(MxResources.class);

	private MxModule(){
		LuxModule luxModule = LuxModule.get();

		// The theme text is handed to setVariables before any interpolateAndInject call below.
		String ertLuxTheme = resources.mxLuxThemeStyles().getText();
		luxModule.setVariables(ertLuxTheme);

		luxModule.interpolateAndInject(resources.mxStyles());
		luxModule.interpolateAndInject(resources.mxStylesDirndl());
		luxModule.interpolateAndInject(resources.mxStylesSelector());
	}
}
