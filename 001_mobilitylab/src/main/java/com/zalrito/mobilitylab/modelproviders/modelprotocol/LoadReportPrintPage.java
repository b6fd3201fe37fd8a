/*
 * Opens and maximizes the print view on the UI thread and fills it from request parameters. These
 * are the subject and trial titles, the visDiv and optional tableDiv values, and the notes, after
 * which the view refreshes its content.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.views.PrintView;
import com.zalrito.motionstudio.views.ViewUtil;

import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

@Reflected
@Registration(ModelProtocolHandler.class)
public class LoadReportPrintPage implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.load_report_print_page;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		// The work is queued on the SWT display thread, and processRequest returns null at once,
		// before the view is shown or filled.
		Display.getDefault().asyncExec(
				new Runnable() {
					@Override
					public void run() {
						try {
							PrintView view = (PrintView) ViewUtil.showView("com.zalrito.mobilitylab.PrintView", null);
							ViewUtil.maximizeView("com.zalrito.mobilitylab.PrintView", null, true);
							
							view.setSubjectTitle(parameterMap.get("subjectTitle")[0]);
							view.setTrialTitle(parameterMap.get("trialTitle")[0]);
							view.setVisDiv(parameterMap.get("visDiv")[0]);
							// tableDiv is the one optional key; the other keys are read without a
							// check.
							if (parameterMap.get("tableDiv") != null) {
								view.setTableDiv(parameterMap.get("tableDiv")[0]);
							}
							view.setNotes(parameterMap.get("notes")[0]);
							view.refreshContent();
						} catch (PartInitException e) {
							e.printStackTrace();
						}
					}});
		return null;
	}
}
