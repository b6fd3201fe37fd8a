/*
 * GWT client bundle that exposes five stylesheets as SimpleCssResource accessors through one
 * shared generated instance. Three of them carry ResolveParent("ert").
 */
package com.zalrito.mobilitylab.cs.ui.styles;

import cc.alcina.framework.gwt.client.gen.SimpleCssResource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

public interface ErtResources extends ClientBundle {

	/**
	 * Interface fields are implicitly public static final, so GWT.create builds the bundle
	 * implementation once, when the interface is first initialised.
	 */
	static ErtResources INSTANCE = GWT.create(ErtResources.class);

	@Source("ert/ert-overrides.css")
	SimpleCssResource ertOverrides();

	@Source("ert/css/ert-webstyle-expanded.css")
	@SimpleCssResource.ResolveParent("ert")
	SimpleCssResource ertWebStyleCss();

	@Source("ert/datepicker.css")
	SimpleCssResource datepicker();

	@Source("ert/css/ert-webstyle-global-header.css")
	@SimpleCssResource.ResolveParent("ert")
	SimpleCssResource ertGlobalHeaderCss();

	@Source("ert/login.css")
	@SimpleCssResource.ResolveParent("ert")
	SimpleCssResource login();

}
