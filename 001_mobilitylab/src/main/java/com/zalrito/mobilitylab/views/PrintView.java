/*
 * Eclipse view that renders a printable test-results report in an embedded browser. It loads the
 * clinic print page, or the kinematics one when the application state is MOBILITY_KINEMATICS, and
 * registers itself with the RCP model provider. The subject and trial titles, the table and
 * visualisation HTML and the notes are held in fields set through the setters. Whenever a page
 * load completes, refreshContent writes those fields into page elements with jQuery calls. The
 * browser is kept in a static field, so refreshContent acts on the browser of the most recently
 * created print view.
 */
package com.zalrito.mobilitylab.views;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.util.BrowserUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class PrintView extends ViewBase {
	private int jettyPort;

	private String subjectTitle = null;
	private String trialTitle = null;
	private String visDiv = null;
	private String tableDiv = null;
	private String notes = null;


	/**
	 * This eclipse view, once initialized will create the browser.
	 */
	private static Browser browser;

	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;
		// set the layout & color
		parent.setLayout(new FillLayout());
		parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// create the browser and initialize it
		browser = BrowserUtil.getBrowser(parent);

		// set the jetty port
		this.jettyPort = Activator.getJettyPort();
		
		// get the URL
		String url = "http://127.0.0.1:" + jettyPort + "/mobility_clinic/html/test_results_print.html";

		// The application state comes from the mobilitylab Activator, named in full because the
		// imported Activator is the motionstudio one.
		if (com.zalrito.mobilitylab.Activator.getMobilityApplicationState().equals("MOBILITY_KINEMATICS")) {
			// get the URL
			url = "http://127.0.0.1:" + jettyPort + "/mobility_kinematics/html/test_results_print.html";
		}

		browser.setUrl(url);
		Log.getInstance().logInfo("Browser: "+browser.getBrowserType());
		Log.getInstance().logInfo("JavaScript enabled: "+browser.getJavascriptEnabled());
		// completed fires after every page load, so values set after a load appear only when
		// refreshContent is called again.
		browser.addProgressListener(new ProgressListener() {
			
			@Override
			public void changed(ProgressEvent event) {
			}
			
			@Override
			public void completed(ProgressEvent event) {
				refreshContent();
			}
		});
		
		// The provider must be an RCPModelProvider here; any other type fails the cast with a
		// ClassCastException.
		RCPModelProvider modelProvider = (RCPModelProvider) ModelProvider.getInstance();
		modelProvider.registerPrintView(this);
	}


	public void closeView() {
		getViewSite().getPage().hideView(this);
	}


	public String getNotes() {
		return notes;
	}


	public String getSubjectTitle() {
		return subjectTitle;
	}


	public String getTableDiv() {
		return tableDiv;
	}


	public String getTrialTitle() {
		return trialTitle;
	}


	public String getVisDiv() {
		return visDiv;
	}


	// escapes text for use inside a single-quoted JavaScript string
	private static String escapeJs(String text) {
		// Backslashes are doubled first so the backslashes added for quotes are not doubled again;
		// for example it's becomes it\'s.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r");
	}


	/**
	 * Newlines are removed from the titles and HTML fragments and turned into spaces in the notes;
	 * the subject name and notes are inserted as text, the rest as HTML, and the table is written
	 * only when present.
	 */
	public void refreshContent() {
		// Patient info section
		browser.execute("$('#print-report-subject-name').text('"+escapeJs(subjectTitle.replace("\n", ""))+"');");
		
		// Trial info section
		browser.execute("$('#print-report-trial-title').html('"+escapeJs(trialTitle.replace("\n", ""))+"');");
		
		// Table section
		if (tableDiv != null) {
			browser.execute("$('#print-report-table-div').html('"+escapeJs(tableDiv.replace("\n", ""))+"');");
		}

		// Test Results
		browser.execute("$('#print-report-vis-div').html('"+escapeJs(visDiv.replace("\n", ""))+"');");
		
		// Trial Notes
		browser.execute("$('#print-report-trial-notes').text('"+escapeJs(notes.replace("\n", " "))+"');");

		// That dropdown select is coming up, so remove it.
		browser.execute("$('select').remove()");
	}


	@Override
	public void resetInitialView() {
	}


	public void setNotes(String notes) {
		this.notes = notes;
	}


	public void setSubjectTitle(String subjectTitle) {
		this.subjectTitle = subjectTitle;
	}


	public void setTableDiv(String tableDiv) {
		this.tableDiv = tableDiv;
	}


	public void setTrialTitle(String trialTitle) {
		this.trialTitle = trialTitle;
	}


	public void setVisDiv(String visDiv) {
		this.visDiv = visDiv;
	}


}
