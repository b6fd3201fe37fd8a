/*
 * The test serves the built content folder over a local HTTP server under /mobility_clinic/ and
 * publishes that server's port through Activator's jetty port property. It then opens a PrintView
 * in a shell and sets the report fields. The fields are rendered with refreshContent, and the
 * page's DOM is read back through the view's Browser. evaluate turns script failures into null, so
 * the wait can keep polling while the page loads. The server is stopped in finally, even if an
 * assertion fails.
 */
package com.zalrito.mobilitylab.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.servlets.PageSession;
import com.zalrito.motionstudio.Activator;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * B15: the print view shows the report the page hands it (load_report_print_page sets the fields
 * on the view it opens): subject and notes as text, the others as markup.
 */
public class PrintViewTest {
	/**
	 * Returns null instead of throwing when the script raises SWTException, so a poll before the
	 * page is ready just tries again.
	 */
	static Object evaluate(Browser browser, String script) {
		try {
			return browser.evaluate(script);
		} catch (SWTException e) {
			return null;
		}
	}

	@Test
	public void theReportFillsThePrintPage() throws Exception {
		PageSession.start();
		// the plug-in's content folder, served as the web server of the host serves it
		File content = new File("target/classes/content");
		// Port 0 takes a free port on the loopback address, read back with getAddress().getPort();
		// backlog 0 leaves the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mobility_clinic/", exchange -> {
			// The request path after the prefix names a file under the content folder.
			File file = new File(content, exchange.getRequestURI().getPath().substring("/mobility_clinic/".length()));
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A missing file gets 404 and no body. A length of -1 tells HttpServer there is no
			// body, so an empty existing file gets 200 with none.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// The port is set before the view is created, so the page the view loads is fetched
			// from this server.
			System.setProperty(Activator.JETTY_PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
			Shell shell = new Shell(PageSession.display);
			shell.setSize(800, 600);
			shell.open();
			PrintView view = new PrintView();
			view.createPartControl(shell);
			// Subject and notes are expected back as plain text, so "<Kim>" must appear literally.
			// Trial title and visDiv are markup, so <i> must become an element.
			view.setSubjectTitle("P-9 <Kim> Ode");
			view.setTrialTitle("<i>Walk</i>\n 6-Minute");
			view.setVisDiv("<p id=\"vis\">cadence 112</p>");
			view.setNotes("tired\nafter lunch, it's late");
			view.refreshContent();
			assertSame(view, RCPModelProvider.cast().getPrintView());
			// The view's Browser is taken as the shell's first child.
			Browser browser = (Browser) shell.getChildren()[0];
			// The wait lasts up to 60 s, until the page shows the subject name.
			PageSession.pumpUntil(() -> "P-9 <Kim> Ode"
					.equals(evaluate(browser, "return $('#print-report-subject-name').text()")), 60000);
			assertEquals("Walk 6-Minute", evaluate(browser, "return $('#print-report-trial-title').text()"));
			// Script numbers come back from Browser.evaluate as Double, hence 1.0 for one <i>
			// element.
			assertEquals(1.0, evaluate(browser, "return $('#print-report-trial-title i').length"));
			assertEquals("cadence 112", evaluate(browser, "return $('#vis').text()"));
			// No table was set, so the table div's HTML is empty.
			assertEquals("", evaluate(browser, "return $('#print-report-table-div').html()"));
			assertEquals("tired after lunch, it's late",
					evaluate(browser, "return $('#print-report-trial-notes').text()"));
			shell.dispose();
		} finally {
			server.stop(0);
		}
	}
}
