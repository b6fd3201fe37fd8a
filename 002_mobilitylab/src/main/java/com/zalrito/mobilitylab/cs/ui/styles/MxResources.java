/*
 * GWT client bundle of five stylesheets. MxModule reads the theme as text and injects the three
 * mx-styles sheets.
 */
package com.zalrito.mobilitylab.cs.ui.styles;

import cc.alcina.framework.gwt.client.gen.SimpleCssResource;

import com.google.gwt.resources.client.ClientBundle;

public interface MxResources extends ClientBundle {

	@Source("res/fonts.css")
	SimpleCssResource fontStyles();

	/**
	 * Read as raw text and passed to LuxModule.setVariables rather than injected itself.
	 */
	@Source("res/mx-lux-theme.css")
	SimpleCssResource mxLuxThemeStyles();

	@Source("res/mx-styles.css")
	SimpleCssResource mxStyles();

	@Source("res/mx-styles-dirndl.css")
	SimpleCssResource mxStylesDirndl();

	@Source("res/mx-styles-selector.css")
	SimpleCssResource mxStylesSelector();

}
