/*
 * Runs a test inside an Eclipse RCP workbench and reports the outcome through an XML file under
 * /tmp/apdm-test-io/ named after a channel. start picks the channel name, writes an initial result
 * and runs initialise on the calling thread. It then starts run0 on its own thread and starts a
 * daemon watcher that fails the run after getTimeout. logResultAndExit stamps the elapsed time,
 * rewrites the file and closes the workbench on the display thread. A run0 that returns without
 * calling logResultAndExit leaves the run to end when the timeout watcher fires.
 */
package com.zalrito.mobilitylab.test;

import cc.alcina.framework.entity.Io;
import cc.alcina.framework.entity.util.JaxbUtils;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public abstract class RcpTest {
	public static final String PROP_TEST_CLASS_NAME = RcpTest.class
			.getName() + ".test";

	public static final String PROP_CHANNEL_NAME = RcpTest.class
			.getName() + ".channel";

	protected RcpTestResult result = new RcpTestResult();

	private String channelName;

	/**
	 * 1000 * 60 * 5 = 300000 ms, five minutes; subclasses may override it.
	 */
	protected long getTimeout() {
		return 1000 * 60 * 5;
	}

	protected abstract void initialise() throws Exception;

	// written once at start and again on exit, so the channel file exists even
	// if the run never finishes cleanly
	protected void logResult() {
		String channelFolderPath = "/tmp/apdm-test-io/";
		new File(channelFolderPath).mkdirs();
		String channelPath = channelFolderPath + channelName + ".xml";
		try {
			Io.write().string(JaxbUtils.xmlSerialize(result))
					.toPath(channelPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that a run0 failure and a timeout reaching here together write the file one
	 * after the other; each call rewrites it with the current result.
	 */
	protected synchronized void logResultAndExit() {
		System.out.println("Finished test -- " + getClass().getName());
		result.timeMs = System.currentTimeMillis() - result.start;
		logResult();
		// The workbench must be closed on the SWT display thread; if closing throws, the process
		// exits with status 1.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					PlatformUI.getWorkbench().close();
				} catch (Exception e) {
					e.printStackTrace();
					System.exit(1);
				}
			}
		});
	}

	protected abstract void run0() throws Exception;

	public void start() {
		channelName = System.getProperty(PROP_CHANNEL_NAME);
		if (channelName == null) {
			// Without the property each run gets a random file name such as anon-channel-0.42…,
			// which a reader cannot know in advance.
			channelName = "anon-channel-" + Math.random();
		}
		logResult();
		System.out.println("Running test -- " + getClass().getName());
		try {
			initialise();
		} catch (Exception e1) {
			e1.printStackTrace();
			result.putException(e1);
			logResultAndExit();
			return;
		}
		// Despite its name, this thread runs the test body; a failure there is recorded and ends
		// the run.
		new Thread("test-finished-watcher") {
			@Override
			public void run() {
				try {
					run0();
				} catch (Exception e) {
					e.printStackTrace();
					result.putException(e);
					logResultAndExit();
				}
			}
		}.start();
		Thread timeoutWatcher = new Thread("test-timeout-watcher") {
			@Override
			public void run() {
				try {
					Thread.sleep(getTimeout());
					result.putException(new Exception("test timed out"));
					logResultAndExit();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		// Daemon, so a sleeping watcher does not keep the JVM alive after the workbench closes.
		timeoutWatcher.setDaemon(true);
		timeoutWatcher.start();
	}
}
