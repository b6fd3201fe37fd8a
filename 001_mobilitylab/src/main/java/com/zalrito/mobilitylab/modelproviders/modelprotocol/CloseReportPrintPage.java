/*
 * Closes the registered print view in response to a close-report-print-page request and clears its
 * registration. The work is queued on the SWT display thread. processRequest therefore returns
 * null before the view closes, and an exception inside the task is only printed, never reported to
 * the caller.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.views.PrintView;

import java.util.Map;

import org.eclipse.swt.widgets.Display;

@Reflected
@Registration({ ModelProtocolHandler.class })
public class CloseReportPrintPage implements ModelProtocolHandler {
	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.close_report_print_page;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		// asyncExec runs the runnable on the UI thread that owns the widgets, which SWT needs
		// before a view can be closed.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					RCPModelProvider modelProvider = (RCPModelProvider) ModelProvider.getInstance();
					PrintView view = modelProvider.getPrintView();
					if (view != null) {
						view.closeView();
						// Clearing the registration means a repeated request finds no view and
						// does nothing.
						modelProvider.registerPrintView(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		});
		return null;
	}	
}
