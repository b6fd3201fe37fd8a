package com.zalrito.mobilitylab.views;

import com.zalrito.common.util.FeatureList;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.device.UiRequest;
import com.zalrito.mobilitylab.net.AuthenticationRouterML;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.events.message.MessageDispatcherRcpImpl;
import com.zalrito.motionstudio.properties.ApplicationPropertyManager;
import com.zalrito.motionstudio.util.BrowserUtil;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Eclipse view that hosts the browser-based Mobility Lab application, served by the local Jetty
 * server on 127.0.0.1. createPartControl shows a loading page, creates the streaming state
 * machine, resets the hardware, marks the view configured when the hardware type property is V2,
 * and then calls initData. afterDataReady0 sets the research feature list, runs the base setup,
 * resets the hardware again and routes the browser to login. If any of those steps throws, the
 * fatal error page is shown instead.
 */
public class MobilityLabView extends ViewBase {
	public static String getMainUrl() {
		return "http://127.0.0.1:" + Activator.getJettyPort() + "/mobility_clinic/html/main.html";
	}

	@Override
	protected void afterDataReady0() {
		try {
			List<String> features = new ArrayList<>();
			features.add("MOBILITY_LAB_V2_RESEARCH");
			// The feature list is set before the base class's afterDataReady0 runs.
			FeatureList.getInstance().setFeatures(features);
			super.afterDataReady0();
			stateMachine.handleUiRequest(UiRequest.REQ_RESET_HW);
			getMainUrl();
			AuthenticationRouterML.routeLogin(browser);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception from the setup above replaces the page with the fatal error page on
			// the same Jetty port.
			String errorUrl = "http://127.0.0.1:" + this.jettyPort + "/static/html/fatal_error.html";
			browser.setUrl(errorUrl);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;
		parent.setLayout(new FillLayout());
		parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.browser = BrowserUtil.getBrowser(parent);
		this.jettyPort = Activator.getJettyPort();
		String url = "http://127.0.0.1:" + jettyPort + "/mobility_clinic/html/loading.html";
		// Clears the browser's session cookies before the first page is loaded.
		Browser.clearSessions();
		this.browser.setUrl(url);
		LoggingUtil.logInfo("Mobility app being served at URL: " + url);
		LoggingUtil.logInfo("Browser: " + this.browser.getBrowserType());
		LoggingUtil.logInfo("JavaScript enabled: " + this.browser.getJavascriptEnabled());
		initializeListeners(Display.getCurrent(), this.browser);
		// The state machine is created only after the browser and its listeners are set up, and it
		// immediately receives a hardware reset request.
		this.stateMachine = new AppStreamingStateMachineBase(this);
		this.stateMachine.handleUiRequest(UiRequest.REQ_RESET_HW);
		if (ApplicationPropertyManager.getInstance().getPropertyValue("configured_hardware_type").equals("V2")) {
			this.setConfigured(true);
		}
		initData();
	}

	@Override
	public void resetInitialView() {
		// syncExec runs the dispatch on the UI thread and blocks the caller until it has run.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDispatcherRcpImpl.cast()
						.dispatchMessageEvent(new MessageEvent(MessageType.VIEW, "RESET_VIEW"));
			}
		});
	}

	/**
	 * Exposes a JavaScript function under the given name that logs its first argument, cast to
	 * String, through LoggingUtil.
	 */
	class JavaScriptLogFunction extends BrowserFunction {
		JavaScriptLogFunction(Browser browser, String name) {
			super(browser, name);
		}

		@Override
		public Object function(Object[] arguments) {
			LoggingUtil.logInfo((String) arguments[0]);
			return null;
		}
	}
}
