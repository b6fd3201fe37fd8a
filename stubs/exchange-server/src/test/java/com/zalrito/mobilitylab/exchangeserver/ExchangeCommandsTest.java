package com.zalrito.mobilitylab.exchangeserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.zalrito.common.jvm.util.CryptUtil;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.provider.FileIsPresentProvider;
import com.zalrito.mobilitylab.events.structured.StructuredEventLogging;
import com.zalrito.mobilitylab.progress.StartupProgress;
import com.zalrito.mobilitylab.providers.RCPFileIsPresentProvider;
import com.zalrito.mobilitylab.util.LoginUtil;
import com.zalrito.mobilitylab.util.UploadUtil;
import com.zalrito.mobilitylab.views.ViewBase;
import com.zalrito.motionstudio.events.message.MessageDispatcherRcpImpl;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;

/**
 * B24 (connect), C10 and C11 (Mobility Exchange login and upload) of the plug-in against this server. The
 * program runs in its own JVM (Program: it shares statics such as PermissionsManager and
 * MobilityLabObjects with the server's container): its local data started as at start-up
 * (StartupProgress.doStartup, no workbench), then the code's own login (LoginUtil.doLogin, as
 * LoginProgress calls it) and UploadUtil.uploadMobilityExchange (as UploadHandler calls it, on a
 * hidden shell with the silent flags). Logout (LogoutUtil) asks PlatformUI for the workbench and
 * is not run here.
 */
public class ExchangeCommandsTest {
	/**
	 * B24: the program connects (ViewBase.newExchangeConnection, as the page asks) and a study and
	 * subject it adds then reach the server under the connected user (the study gets the server's
	 * id); a second workspace that connects gets the study back with its tests, and finds the
	 * subject by its server id, joined to the study.
	 */
	@Test
	public void connectThenLocalChangesReachTheServer() throws Throwable {
		String user = TestServers.newUser("connect");
		String name = "Connected " + System.nanoTime();
		Map<String, String> result = runProgram("connect", user, "connect", name);
		assertEquals(user, result.get("currentUser"));
		assertEquals("true", result.get("committed"));
		ServerContainer container = TestServers.container();
		// the one study of that name, whose id the program was given
		assertEquals(result.get("studyId"), String.valueOf(container.inTransaction(() -> container
				.getEntityManager().createQuery("select s.id from Study s where s.name = ?1", Long.class)
				.setParameter(1, name).getSingleResult())));
		Map<String, String> loaded = runProgram("open", user, "connect", name);
		assertEquals("true", loaded.get("hasWalk"));
		assertEquals("P-1 of " + name, loaded.get("subjectById"));
	}

	@Test
	public void loginThroughTheProgramsLoginPath() throws Exception {
		String user = TestServers.newUser("secret");
		Map<String, String> result = runProgram("login", user, "secret", "");
		assertEquals("BAD_PASSWORD", result.get("wrongPassword"));
		assertEquals("Login Successful", result.get("login"));
		assertEquals("ONLINE", result.get("onlineState"));
		assertEquals("true", result.get("associated"));
		assertEquals(user, result.get("lastUsername"));
	}

	@Test
	public void uploadSendsTheRecordingAndMarksIt() throws Exception {
		String user = TestServers.newUser("upload");
		String name = "trial-" + System.nanoTime() + ".h5";
		// the recording's data upload on the server, as synchronised from the program
		ServerContainer container = TestServers.container();
		long serverId = container.inTransaction(() -> {
			DataUpload upload = new DataUpload(name);
			upload.setUploaded(false);
			container.getEntityManager().persist(upload);
			return upload.getId();
		});
		Map<String, String> result = runProgram("upload", user, "upload", name);
		assertEquals("1", result.get("toUploadBefore"));
		assertEquals("true", result.get("uploaded"));
		assertEquals("0", result.get("toUploadAfter"));
		DataUpload stored = container.inTransaction(
				() -> container.getEntityManager().find(DataUpload.class, serverId));
		assertTrue(stored.getUploaded());
		assertEquals(CryptUtil.md5(new File(result.get("file"))), stored.getMd5());
	}

	static Map<String, String> runProgram(String command, String user, String password,
			String fileName) throws Exception {
		return run(Program.class, List.of(), command, TestServers.baseUrl() + "/module", user,
				password, fileName);
	}

	/**
	 * Runs the program class in a new JVM of this class path, with the JVM options; its
	 * "key=value" lines of output.
	 */
	static Map<String, String> run(Class<?> program, List<String> options, String... args)
			throws Exception {
		File output = File.createTempFile("program", ".out");
		List<String> command = new ArrayList<>(List.of(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path")));
		command.addAll(options);
		command.add(program.getName());
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(output).start();
		if (!process.waitFor(300, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		List<String> lines = Files.readAllLines(output.toPath());
		Map<String, String> result = new HashMap<>();
		for (String line : lines) {
			if (line.startsWith("result ")) {
				String[] keyValue = line.substring(7).split("=", 2);
				result.put(keyValue[0], keyValue[1]);
			}
		}
		assertEquals(String.join("\n", lines), "0", String.valueOf(process.exitValue()));
		return result;
	}

	/**
	 * The program without the workbench: args command, server URL, user, password, file name.
	 */
	public static class Program {
		static class HiddenView extends ViewBase {
			@Override
			public void createPartControl(Composite parent) {
				this.parent = parent;
			}

			@Override
			public void resetInitialView() {
			}
		}

		static Display display;

		static Shell shell;

		public static void main(String[] args) throws Exception {
			ViewBase view = start();
			MobilityLabPropertyManager properties = MobilityLabPropertyManager.getInstance();
			properties.setPropertyValue("remote_module_base_url", args[1]);
			if (args[0].equals("connect")) {
				inBackground(() -> view.newExchangeConnection(args[2], args[3], args[1]));
				result("currentUser", MobilityLabObjects.current().getCurrentUser().getUserName());
				Study study = ModelProvider.getInstance().addStudy(args[4], "", false);
				ModelProvider.getInstance().addStudySubject(study, "P-1", null, 170, 0d, 0d, "", false);
				result("committed", flush());
				result("studyId", study.getId());
			} else if (args[0].equals("open")) {
				inBackground(() -> view.newExchangeConnection(args[2], args[3], args[1]));
				Study study = ModelProvider.getInstance().getStudy(args[4]);
				result("hasWalk", study.getTestDefinitions().stream()
						.anyMatch(t -> "Walk".equals(t.getTestName())));
				StudySubject subject = ModelProvider.getInstance()
						.getStudySubject(study.provideStudySubjects().get(0).getId(), 0);
				result("subjectById", subject.getPublicID() + " of " + subject.getStudy().getName());
			} else if (args[0].equals("login")) {
				result("wrongPassword", login(args[2], "not" + args[3]).getReturnObject());
				result("login", login(args[2], args[3]).getMessage());
				result("onlineState", PermissionsManager.get().getOnlineState());
				result("associated", Activator.isAssociatedWithMobilityExchange());
				result("lastUsername", properties.getPropertyValue("last_username"));
			} else {
				result("login", login(args[2], args[3]).getMessage());
				File monitorData = new File(WorkspaceUtil.getFilePathFromWorkspacePath(
						WorkspaceUtil.getWorkingDataDirectory()) + File.separator
						+ UploadUtil.MONITOR_DATA_FOLDER);
				monitorData.mkdirs();
				File recording = new File(monitorData, args[4]);
				Files.write(recording.toPath(), ("recorded " + args[4]).getBytes());
				result("file", recording.getPath());
				// the recording as the program keeps it
				Study study = TransformManager.get().createDomainObject(Study.class);
				study.setName("Upload " + args[4]);
				StudySubject subject = TransformManager.get().createDomainObject(StudySubject.class);
				subject.setStudy(study);
				Session session = TransformManager.get().createDomainObject(Session.class);
				session.setStudySubject(subject);
				Trial trial = TransformManager.get().createDomainObject(Trial.class);
				trial.setSession(session);
				DataUpload upload = TransformManager.get().createDomainObject(DataUpload.class);
				upload.setFileName(args[4]);
				trial.setDataUpload(upload);
				result("toUploadBefore", UploadUtil.getNFilesToUpload());
				UploadUtil.uploadMobilityExchange(true, true, true, shell);
				result("uploaded", upload.getUploaded());
				result("toUploadAfter", UploadUtil.getNFilesToUpload());
			}
			System.exit(0);
		}

		/**
		 * The program's start on a new workspace (as Activator.start and its start-up progress),
		 * its view in a hidden shell.
		 */
		static ViewBase start() throws Exception {
			File workspace = Files.createTempDirectory("exchange-client").toFile();
			System.setProperty("osgi.instance.area", workspace.toURI().toString());
			System.setProperty(LoggingUtil.LOG_FOLDER_PROPERTY, new File(workspace, "logs").getPath());
			StructuredEventLogging.get().init();
			WorkspaceUtil.setWorkingFolder(Activator.getProjectName(), true);
			FileIsPresentProvider.registerFileIsPresentProvider(new RCPFileIsPresentProvider());
			MessageDispatcher.registerInstance(new MessageDispatcherRcpImpl());
			display = Display.getDefault();
			shell = new Shell(display);
			HiddenView view = new HiddenView();
			view.createPartControl(shell);
			ReturnStatus status = new ReturnStatus();
			inBackground(() -> StartupProgress.doStartup(status, view, new NullProgressMonitor()));
			if (status.failure()) {
				throw new AssertionError(status.getMessageWithException());
			}
			return view;
		}

		/**
		 * Waits until the program's changes have reached the server; whether they have.
		 */
		static boolean flush() {
			CommitToStorageTransformListener listener = Registry
					.impl(CommitToStorageTransformListener.class);
			AtomicBoolean flushed = new AtomicBoolean();
			CommitToStorageTransformListener.flushAndRun(() -> flushed.set(true));
			long end = System.currentTimeMillis() + 120000;
			while ((!flushed.get() || !listener.getPriorRequestsWithoutResponse().isEmpty())
					&& System.currentTimeMillis() < end) {
				pump();
			}
			return listener.getPriorRequestsWithoutResponse().isEmpty();
		}

		static void inBackground(Runnable runnable) {
			Thread thread = new Thread(runnable);
			thread.start();
			while (thread.isAlive()) {
				pump();
			}
		}

		static ReturnStatus login(String user, String password) {
			MobilityLabPropertyManager properties = MobilityLabPropertyManager.getInstance();
			properties.setPropertyValue("username", user);
			properties.setPropertyValue("password", password);
			properties.setPropertyValue("password_hash", LoginUtil.hashOfflinePassword(password));
			ReturnStatus status = LoginUtil.doLogin(false, false, new ReturnStatus());
			// what the login left for the display (the exchange state's source provider needs
			// the workbench and fails there)
			for (int index = 0; index < 20; index++) {
				pump();
			}
			return status;
		}

		static void pump() {
			try {
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			} catch (Exception e) {
			}
		}

		static void result(String key, Object value) {
			System.out.println("result " + key + "=" + value);
		}
	}
}
