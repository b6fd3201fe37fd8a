/*
 * Desktop client entry point that boots reflection, configures log4j console output, scans the
 * registry, flags whether the application state is "MOBILITY_LAB", optionally starts a test,
 * enables exception persistence and runs the registered handshake. The order matters: the
 * configuration is registered before the scanner reads its data folder, and the handshake is
 * looked up only after scanning. It also supplies an app-priority rule for deciding whether a
 * failure means the client is offline.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.DefaultAnnotationResolver;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.logic.reflection.resolution.AnnotationLocation;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.entity.gwt.reflection.impl.JvmReflections;
import cc.alcina.framework.gwt.client.ClientNotifications;
import cc.alcina.framework.gwt.client.logic.AlcinaDebugIds;
import cc.alcina.framework.gwt.client.util.ClientUtilsNonGwt;

import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabCrossAppProperties;
import com.zalrito.mobilitylab.test.RcpTest;
import com.zalrito.motionstudio.Activator;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.rpc.StatusCodeException;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.slf4j.LoggerFactory;

public class MobilityLabRcpClient implements EntryPoint {
	/**
	 * A system property names an RcpTest class, built with its no-argument constructor and started
	 * before the handshake; any failure is wrapped and aborts startup.
	 */
	private void maybeStartTest() {
		try {
			String testClassName = System.getProperty(RcpTest.PROP_TEST_CLASS_NAME);
			if (testClassName != null) {
				RcpTest test = (RcpTest) Class.forName(testClassName).newInstance();
				test.start();
			}
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public void onModuleLoad() {
		JvmReflections.configureBootstrapJvmServices();
		JvmReflections.init();
		Reflections.init();
		// Must precede the registry scan, which reads the data folder from this configuration.
		Registry.register().singleton(MobilityLabRcpConfiguration.class, new MobilityLabRcpConfiguration());
		LoggerFactory.getLogger(this.getClass());
		// Replaces all root appenders with one console appender.
		setupRootAppender();
		Registry.register().singleton(AnnotationLocation.Resolver.class, new DefaultAnnotationResolver());
		registryScannerLauncher.run();
		MobilityLabCrossAppProperties.get().setMobilityLabRcpApp(
				Activator.getApplicationState().equals("MOBILITY_LAB"));
		maybeStartTest();
		com.zalrito.mobilitylab.Activator.readyToPersistExceptions();
		Registry.impl(MobilityLabRcpHandshake.class).run();
	}

	/**
	 * Public and non-final, so the scan step can be replaced before onModuleLoad runs.
	 */
	public static RegistryScannerLauncher registryScannerLauncher = new RegistryScannerLauncher();

	public static class RegistryScannerLauncher {
		public void run() {
			new JvmClientRegistryScanner().run();
		}
	}

	@Registration.Singleton(value = ClientUtilsNonGwt.ClientUtilsNonGwtImpl.class, priority = Registration.Priority.APP)
	public static class ClientUtilsNonGwtImpl extends ClientUtilsNonGwt.ClientUtilsNonGwtImpl {
		/**
		 * Treats RPC IO failures and status code 0 as offline. For example, a
		 * WrappedRuntimeException around an exception whose message contains "IOException while
		 * sending RPC request" unwraps to it and yields true. The loop stops at a null or
		 * self-referencing cause.
		 */
		public boolean maybeOffline(Throwable t) {
			// unwrap to the innermost cause
			while (t instanceof WrappedRuntimeException) {
				if (t == t.getCause() || t.getCause() == null) {
					break;
				}
				t = t.getCause();
			}
			if (t.getMessage() != null && t.getMessage().contains("IOException while sending RPC request")) {
				return true;
			}
			if (t.getMessage() != null && t.getMessage().contains("IOException while receiving RPC response")) {
				return true;
			}
			if (t instanceof StatusCodeException) {
				// With this debug flag set, any status code counts as offline, before it is
				// logged.
				if(AlcinaDebugIds.hasFlag("d-simulate-offline")){
					return true;
				}
				StatusCodeException sce = (StatusCodeException) t;
				// Non-offline status codes are logged, then fall through to false.
				Registry.impl(ClientNotifications.class).log("** Status code exception: " + sce.getStatusCode());
				if (sce.getStatusCode() == 0) {
					return true;
				}
			}
			return false;
		}
	}

	public void setupRootAppender() {
		Logger logger = Logger.getRootLogger();
		logger.removeAllAppenders();
		// Pads the level to five characters and shows only the logger's last name segment, as in
		// "INFO  [MobilityLabRcpClient] message".
		Layout layout = new PatternLayout("%-5p [%c{1}] %m%n");
		Appender appender = new ConsoleAppender(layout);
		logger.addAppender(appender);
	}
}
