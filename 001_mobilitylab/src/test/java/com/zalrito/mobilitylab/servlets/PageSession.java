package com.zalrito.mobilitylab.servlets;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.events.structured.StructuredEventLogging;
import com.zalrito.mobilitylab.progress.StartupProgress;
import com.zalrito.mobilitylab.views.ViewBase;
import com.zalrito.motionstudio.events.message.MessageDispatcherRcpImpl;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * The program as the page meets it, without the workbench: a workspace in a temporary folder, the
 * local data loaded by the start-up's own StartupProgress.doStartup, the page's view in a shell of
 * the test thread's display, and POSTs to MobilityLabServlet. Started once per test JVM.
 */
public class PageSession {
	/**
	 * The view of the page, here only the composite that its dialogs open on.
	 */
	public static class PageView extends ViewBase {
		@Override
		public void createPartControl(Composite parent) {
			this.parent = parent;
		}

		@Override
		public void resetInitialView() {
		}
	}

	public static class PostResult {
		public int status = 200;

		public String text;
	}

	public static File workspace;

	public static Display display;

	public static PageView view;

	/**
	 * Exceptions thrown by UI runnables while the display was pumped.
	 */
	public static List<Throwable> uiErrors = new ArrayList<>();

	public static synchronized void start() throws Exception {
		if (view != null) {
			return;
		}
		workspace = Files.createTempDirectory("mlws").toFile();
		System.setProperty("osgi.instance.area", workspace.toURI().toString());
		System.setProperty(LoggingUtil.LOG_FOLDER_PROPERTY, new File(workspace, "logs").getPath());
		StructuredEventLogging.get().init();
		WorkspaceUtil.setWorkingFolder(Activator.getProjectName(), true);
		MessageDispatcher.registerInstance(new MessageDispatcherRcpImpl());
		display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setSize(800, 600);
		shell.open();
		view = new PageView();
		view.createPartControl(shell);
		ReturnStatus status = new ReturnStatus();
		Thread startup = new Thread(() -> StartupProgress.doStartup(status, view, new NullProgressMonitor()));
		startup.start();
		pumpUntil(() -> !startup.isAlive(), 180000);
		if (status.failure()) {
			throw new AssertionError(status.getMessageWithException());
		}
	}

	/**
	 * Runs the display's event loop until done answers true.
	 */
	public static void pumpUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			} catch (RuntimeException e) {
				uiErrors.add(e);
			}
		}
	}

	/**
	 * A POST type=... with the given name, value pairs, as the page sends it.
	 */
	public static PostResult post(String type, String... nameValues) {
		Map<String, String[]> parameters = new LinkedHashMap<>();
		parameters.put("type", new String[] { type });
		for (int index = 0; index < nameValues.length; index += 2) {
			parameters.put(nameValues[index], new String[] { nameValues[index + 1] });
		}
		PostResult result = new PostResult();
		StringWriter body = new StringWriter();
		PrintWriter writer = new PrintWriter(body);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
				PageSession.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameterMap":
						return parameters;
					case "getParameter":
						String[] values = parameters.get(args[0]);
						return values == null ? null : values[0];
					default:
						return null;
					}
				});
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
				PageSession.class.getClassLoader(), new Class[] { HttpServletResponse.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getWriter":
						return writer;
					case "isCommitted":
						return false;
					case "sendError":
						result.status = (Integer) args[0];
						body.write(String.valueOf(args[1]));
						return null;
					default:
						return null;
					}
				});
		new MobilityLabServlet().doPost(request, response);
		writer.flush();
		result.text = body.toString();
		return result;
	}

	/**
	 * Answers the next file dialog as a user who types a path: after delayMs, "/" opens the dialog's
	 * location field, the path is pasted into it and Enter pressed; the answer is true once that is
	 * done.
	 */
	public static AtomicBoolean answerFileDialog(String path, int delayMs) {
		AtomicBoolean answered = new AtomicBoolean();
		display.timerExec(delayMs, () -> {
			Clipboard clipboard = new Clipboard(display);
			clipboard.setContents(new Object[] { path }, new Transfer[] { TextTransfer.getInstance() });
			key(0, '/');
			display.timerExec(500, () -> {
				key(SWT.CTRL, 'a');
				key(SWT.CTRL, 'v');
				display.timerExec(700, () -> {
					post(SWT.KeyDown, SWT.CR, (char) 0);
					post(SWT.KeyUp, SWT.CR, (char) 0);
					answered.set(true);
				});
			});
		});
		return answered;
	}

	private static void key(int modifier, char character) {
		if (modifier != 0) {
			post(SWT.KeyDown, modifier, (char) 0);
		}
		post(SWT.KeyDown, 0, character);
		post(SWT.KeyUp, 0, character);
		if (modifier != 0) {
			post(SWT.KeyUp, modifier, (char) 0);
		}
	}

	private static void post(int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		display.post(event);
	}
}
