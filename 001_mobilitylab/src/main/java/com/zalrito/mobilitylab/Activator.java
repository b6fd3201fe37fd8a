/*
 * Starts and stops the Mobility Lab plugin bundle and holds its process-wide static state. That
 * state is the application state string, the remote logging helper, the shutdown flag and the
 * bundle context. start runs these steps in order: event logging, the uncaught-exception handler
 * and working folder, the embedded Jetty server, server-association and research-release state,
 * native algorithm libraries, and product identity with the registry scanner launcher. It finishes
 * by registering the message dispatcher and login/online listeners. Server association is kept in
 * the "server_mode" property, and the static setters save it and push matching state to workbench
 * source providers on the UI thread. On close, checkBeforeClose runs the view's upload and logout
 * checks and shuts down the message dispatcher.
 */
package com.zalrito.mobilitylab;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.common.client.util.TopicListener;
import cc.alcina.framework.entity.MetricLogging;
import cc.alcina.framework.entity.util.ClasspathScanner;

import com.zalrito.common.util.AppContext;
import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.provider.FileIsPresentProvider;
import com.zalrito.mobilitylab.events.structured.StructuredEventLogging;
import com.zalrito.mobilitylab.handshake.JvmClientRegistryScanner;
import com.zalrito.mobilitylab.handshake.MobilityLabRcpClient;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.net.RemoteLoggingSupport;
import com.zalrito.mobilitylab.providers.RCPFileIsPresentProvider;
import com.zalrito.mobilitylab.servlets.MobilityLabServlet;
import com.zalrito.mobilitylab.views.ViewBase;
import com.zalrito.motionstudio.events.message.MessageDispatcherRcpImpl;
import com.zalrito.motionstudio.models.CheckBeforeClosing;
import com.zalrito.motionstudio.properties.ApplicationPropertyManager;
import com.zalrito.motionstudio.sourceprovider.MobilityExchangeState;
import com.zalrito.motionstudio.sourceprovider.ResearchReleaseState;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.net.URI;
import java.util.Collections;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.internal.p2.ui.ProvUI;
import org.eclipse.equinox.internal.p2.ui.ProvUIActivator;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * start registers each instance with the motionstudio activator as a close listener, so
 * checkBeforeClose runs when the application closes.
 */
public class Activator implements BundleActivator, CheckBeforeClosing {
    public static final String PLUGIN_ID = "com.zalrito.mobilitylab"; //$NON-NLS-1$

    public static final String APPLICATION_NAME = "MOBILITY_LAB";

    public static final String PRODUCT_NAME = "Mobility Lab";


    /**
     * Returned by getProjectName, which start uses as the working folder name.
     */
    private static String defaultProjectName = "MobilityLabProject";
    private static String defaultViewID = "com.zalrito.mobilitylab.MobilityLabView";
    /**
     * Stays empty until setMobilityApplicationState runs; start treats an empty value as
     * first-time setup of product name, version and state.
     */
    private static String mobilityApplicationState = "";



    /**
     * Created in start when associated with the exchange, or later by
     * addRemoteExceptionLoggingFirstTime; otherwise it stays null, and readers check for null.
     */
    private static RemoteLoggingSupport remoteLoggingSupport;

    /**
     * Set to true by checkBeforeClose when the application begins closing.
     */
    private static boolean shuttingDown;

    // Image descriptors are not provided; always returns null.
    public static Object getImageDescriptor(String path) {
        return null;
    }

    public static String getDefaultViewID() {
        return defaultViewID;
    }

    public static String getMobilityApplicationState() {
        return mobilityApplicationState;
    }

    public static String getMobilityExchangeState() {
        // Reads the live value from the workbench source provider, so the workbench must already
        // be running; the state map is keyed by the same id as the provider.
        ISourceProviderService sourceProviderService = PlatformUI
                .getWorkbench().getService(ISourceProviderService.class);
        MobilityExchangeState mobilityExchangeStateService = (MobilityExchangeState) sourceProviderService
                .getSourceProvider("com.zalrito.motionstudio.sourceprovider.mobilityExchangeState");
        return (String) mobilityExchangeStateService.getCurrentState().get(
                "com.zalrito.motionstudio.sourceprovider.mobilityExchangeState");
    }

    public static String getMXHost() {
        String host = com.zalrito.motionstudio.Activator.getUpdateHost();
        // A host containing the substring "mobilityexchange" is returned unchanged; any other host
        // gives an empty string.
        if (host.contains("mobilityexchange")) {
            return host;
        }
        return "";
    }

    public static String getProjectName() {
        return defaultProjectName;
    }

    public static RemoteLoggingSupport getRemoteLoggingSupport() {
        return remoteLoggingSupport;
    }

    public static boolean isAssociatedWithMobilityExchange() {
        String currentMode = MobilityLabPropertyManager.getInstance().getPropertyValue("server_mode");
        // Exchange association is stored as the second entry of SERVER_MODE_OPTIONS, the same
        // value setAssociatedWithMobilityExchange writes.
        return currentMode.equals(MobilityLabPropertyManager.SERVER_MODE_OPTIONS[1]);
    }

    /**
     * True when associated with a server: the exchange or an OPDM server.
     */
    public static boolean isAssociatedWithServer() {
        return isAssociatedWithMobilityExchange() || isAssociatedWithOPDM();
    }

    /**
     * The server_mode value while associated with an OPDM server.
     */
    public static final String SERVER_MODE_OPDM = "OPDM";

    public static boolean isAssociatedWithOPDM() {
        // Calling equals on the constant means an unset property yields false instead of throwing.
        return SERVER_MODE_OPDM.equals(MobilityLabPropertyManager.getInstance().getPropertyValue("server_mode"));
    }

    /**
     * Saves the OPDM server mode; setUnassociatedWithServer undoes it.
     */
    public static void setAssociatedWithOPDM() {
        // Only the property is saved here; unlike setAssociatedWithMobilityExchange, the exchange
        // source provider is not switched.
        MobilityLabPropertyManager.getInstance().setPropertyValue("server_mode", SERVER_MODE_OPDM);
        MobilityLabPropertyManager.getInstance().saveProperties();
    }

    public static boolean isShuttingDown() {
        return shuttingDown;
    }

    public static void setDefaultViewID(String defaultViewName) {
        defaultViewID = defaultViewName;
    }

    public static void resetMobilityApplicationState() {
        // Pushes the cached value back to the motionstudio activator without updating the cache or
        // logging an event.
        com.zalrito.motionstudio.Activator.setApplicationState(mobilityApplicationState);
    }

    public static void setAssociatedWithMobilityExchange() {
        // Set proper state
        MobilityLabPropertyManager.getInstance().setPropertyValue("server_mode",
                                                                  MobilityLabPropertyManager.SERVER_MODE_OPTIONS[1]);
        // Save property
        MobilityLabPropertyManager.getInstance().saveProperties();
        // Switch source
        setMobilityExchangeState("TRUE");
    }

    public static void setMobilityApplicationState(String mobilityApplicationState) {

        // The value is cached here, forwarded to the motionstudio activator, then recorded as a
        // structured event.
        Activator.mobilityApplicationState = mobilityApplicationState;
        com.zalrito.motionstudio.Activator.setApplicationState(mobilityApplicationState);
        StructuredEventLogging.get().event("setMobilityApplicationState", mobilityApplicationState);
    }

    // Change the state based on the configuration being used
    public static void setMobilityExchangeState(String mobilityExchangeState) {
        // Only the exact string "TRUE" counts as associated; "true" or null sets the AppContext
        // flag to false. This flag changes at once on the calling thread.
        AppContext.setAssociatedWithMobilityExchange("TRUE".equals(mobilityExchangeState));
        StructuredEventLogging.get().event("setMobilityExchangeState", mobilityExchangeState);
        // The source provider update is deferred to the display thread, so callers on any thread
        // return before the workbench state changes.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                ISourceProviderService sourceProviderService = PlatformUI
                        .getWorkbench().getService(ISourceProviderService.class);
                MobilityExchangeState mobilityExchangeStateService = (MobilityExchangeState) sourceProviderService
                        .getSourceProvider("com.zalrito.motionstudio.sourceprovider.mobilityExchangeState");
                mobilityExchangeStateService.setMobilityExchangeState(mobilityExchangeState);
            }
        });
    }

    public static void setResearchReleaseState() {
        boolean isResearchRelease = ApplicationPropertyManager.getInstance().getBooleanPropertyValue("research_release");

        // The boolean property is turned into the "TRUE"/"FALSE" strings the source provider
        // expects.
        final String state = (isResearchRelease) ? "TRUE" : "FALSE";
        StructuredEventLogging.get().event("setResearchReleaseState", state);
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                ISourceProviderService sourceProviderService = PlatformUI
                        .getWorkbench().getService(ISourceProviderService.class);
                ResearchReleaseState researchReleaseStateService = (ResearchReleaseState) sourceProviderService
                        .getSourceProvider("com.zalrito.motionstudio.sourceprovider.researchReleaseState");
                researchReleaseStateService.setResearchReleaseState(state);
            }
        });
    }

    public static void setShuttingDown(boolean shuttingDown) {
        Activator.shuttingDown = shuttingDown;
    }

    /**
     * Writes the first server mode option, which overwrites both the exchange and OPDM modes, so
     * this one call ends either kind of association.
     */
    public static void setUnassociatedWithServer() {
        // Set proper state
        MobilityLabPropertyManager.getInstance().setPropertyValue("server_mode",
                                                                  MobilityLabPropertyManager.SERVER_MODE_OPTIONS[0]);
        // Blank out auth property
        MobilityLabPropertyManager.getInstance().setPropertyValue("X-ALCINA-CLIENT-INSTANCE-AUTH",
                                                                  "");
        // Blank out instance ID property
        MobilityLabPropertyManager.getInstance().setPropertyValue("X-ALCINA-CLIENT-INSTANCE-ID", "");
        // Save property
        MobilityLabPropertyManager.getInstance().saveProperties();

        // Switch source
        setMobilityExchangeState("FALSE");

    }

    // The BundleContext of this plugin.
    private static BundleContext context;

    /**
     * Logs the current user name with each login state change.
     */
    private TopicListener<PermissionsManager.LoginState> loginStateListener = (message) -> Log.getInstance()
            .logInfo("Login state: " + PermissionsManager.get().getUserName() + " is " + message.name());

    private TopicListener<PermissionsManager.OnlineState> onlineStateListener = (message) -> Log.getInstance()
            .logInfo(" " + message.name());

    public static void addRemoteExceptionLoggingFirstTime() {
        // Runs only while associated and only once: after the first call, the non-null field makes
        // later calls do nothing.
        if (isAssociatedWithMobilityExchange() && remoteLoggingSupport == null) {
            remoteLoggingSupport = new RemoteLoggingSupport();
            remoteLoggingSupport.init();
            readyToPersistExceptions();
        }
    }

    public static void readyToPersistExceptions() {
        // Does nothing when remote logging was never created.
        if (remoteLoggingSupport != null) {
            remoteLoggingSupport.readyToPersistExceptions();
        }
    }

    public static BundleContext getContext() {
        return context;
    }

    public static void handshakeFinished() {
    }

    /**
     * Per instance, so the once-only guard in checkBeforeClose applies to the activator instance
     * that was registered.
     */
    private boolean calledCheckBeforeClose;

    @Override
    public boolean checkBeforeClose() {
        try {
            // Repeat calls return at once, but the finally block still shuts down the dispatcher
            // on each call.
            if (calledCheckBeforeClose) {
                return true;
            }
            calledCheckBeforeClose = true;
            setShuttingDown(true);
            // The view comes from the RCP model provider; a null view is logged and treated as
            // nothing to check.
            final RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();
            ViewBase view = provider.getView();
            if (view == null) {
                LoggingUtil.logError("AppView returned null");
                return true;
            } else {
                view.shutdownCheckForUploads();
                view.shutdownCheckForLogout();
            }
        } finally {
            // Runs on every path, including the early returns and any exception from the view's
            // checks.
            MessageDispatcherRcpImpl.cast().shutdown();
        }

        // The shown code never vetoes closing: each path returns true unless an exception
        // propagates.
        return true;
    }

    private void loadAlgorithLibraries() {
        try {
            String installLocation = com.zalrito.motionstudio.Activator.getInstallDirectory();
            // os.name is matched exactly; any value other than "Linux" or "Mac OS X" takes the DLL
            // branch.
            String osLocation = System.getProperty("os.name");
            // Windows also needs the winpthread runtime loaded first
            if (osLocation.equals("Linux")) {
                // The install directory is joined without a separator, so it must already end with
                // one.
                System.load(installLocation + "analysis2/libapdm-algorithms.so");
            } else if (osLocation.equals("Mac OS X")) {
                System.load(installLocation + "analysis2/libapdm-algorithms.dylib");
            } else {
                System.load(installLocation + "analysis2/libwinpthread-1.dll");
                System.load(installLocation + "analysis2/apdm-algorithms.dll");
            }
        } catch (Exception e) {
            LoggingUtil.logError("Error loading apdm-algorithms native library", e);
        } catch (Error err){
        	// A link error caused by the library already being loaded in another classloader is
        	// ignored. Any other Error is rethrown unless the system property is set to true.
        	if(err instanceof UnsatisfiedLinkError && err.getMessage().contains("already loaded in another classloader")){
        		//ignore
        	}else if(!Boolean.getBoolean("com.zalrito.motionstudio.Application.ignoreLibLoadErrors")){
        		throw err;
        	}
        }
    }

    public void setupOnlineAndLoggedInListeners() {
        // Subscribes both logging listeners to the permission topics, then has structured event
        // logging set up its registry listeners.
        PermissionsManager.topicLoginState().delta(loginStateListener, true);
        PermissionsManager.topicOnlineState().delta(onlineStateListener, true);
	StructuredEventLogging.get().setupRegistryListeners();
    }

    public void start(BundleContext bundleContext) throws Exception {
        // Event logging is initialised first so the state events emitted later in start are
        // recorded.
        StructuredEventLogging.get().init();
        LoggingUtil.setupUncaughtExceptionHandler();
        WorkspaceUtil.setWorkingFolder(getProjectName(), true);
        FileIsPresentProvider.registerFileIsPresentProvider(new RCPFileIsPresentProvider());
        // If Jetty fails, stop is called to save properties and stop logging, and the exception
        // then aborts bundle start.
        boolean jettyStarted = com.zalrito.motionstudio.Activator.startJettyServer();
        if (!jettyStarted) {
            stop(bundleContext);
            throw new Exception("Could not start Jetty web server. Closing application.");
        } else{
        	// Only on first start does this fill in product name and version and set the
        	// application state.
        	if(mobilityApplicationState.isEmpty()){
        		com.zalrito.motionstudio.Activator.setProductName(Activator.PRODUCT_NAME);
                com.zalrito.motionstudio.Activator.setProductVersion(bundleContext.getBundle().getVersion().toString());
        		setMobilityApplicationState(Activator.APPLICATION_NAME);
        	}
        }
        // The async_hardware property is copied into AppContext on each start.
        AppContext.setAsyncHardware(MobilityLabPropertyManager.getInstance().getBooleanPropertyValue("async_hardware"));
        // While associated, remote logging is created directly, bypassing
        // addRemoteExceptionLoggingFirstTime, and the exchange source is switched to "TRUE".
        if (isAssociatedWithMobilityExchange()) {
            remoteLoggingSupport = new RemoteLoggingSupport();
            remoteLoggingSupport.init();
            setMobilityExchangeState("TRUE");
            ProvisioningUI provUI = ProvUIActivator.getDefault().getProvisioningUI();
            // Without a custom update URL, one is built from the first known artifact repository
            // whose path contains "updatesite". For example, base B and path "/updatesite/x" give
            // "B/updatesite/x"; the break stops at that first match.
            if (com.zalrito.motionstudio.Activator.getCustomUpdateURL() == null ||
                com.zalrito.motionstudio.Activator.getCustomUpdateURL().isEmpty()) {
                IArtifactRepositoryManager artifactManager = ProvUI
                        .getArtifactRepositoryManager(provUI.getSession());
                URI[] repositories = artifactManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
                for (URI repository : repositories) {
                    if (repository.getPath().contains("updatesite")) {
                        final String mxHost = MobilityLabPropertyManager.getInstance().getPropertyValue("remote_module_base_url");
                        String updateURL = mxHost + repository.getPath();
                        com.zalrito.motionstudio.Activator.setCustomUpdateURL(updateURL);
                        break;
                    }
                }
            }
        } else {
            // When not associated, the source provider is still set explicitly so the workbench
            // starts in a known state.
            setMobilityExchangeState("FALSE");
        }

        setResearchReleaseState();

        // Native libraries load after state setup; when a load failure is rethrown, it aborts
        // start before the close listener is registered.
        loadAlgorithLibraries();
        com.zalrito.motionstudio.Activator.addCheckBeforeClosingListener(this);

        // Product identity and the registry scanner launcher are set only when running as the
        // Mobility Lab product.
        if (Platform.getProduct().getId().equals("com.zalrito.mobilitylab.product")) {
            // Mobility Lab
            setMobilityApplicationState(Activator.APPLICATION_NAME);
            com.zalrito.motionstudio.Activator.setProductName(Activator.PRODUCT_NAME);
            com.zalrito.motionstudio.Activator.setProductVersion(bundleContext.getBundle().getVersion().toString());
            setDefaultViewID(Activator.defaultViewID);
            MobilityLabRcpClient.registryScannerLauncher = new MobilityLabRcpClient.RegistryScannerLauncher() {
                @Override
                public void run() {
                    try {
                        // The bundle's classloader is pushed as an extra classpath-scanner loader
                        // for this scan; the pop in finally balances the push even if the scan
                        // throws.
                        LooseContext.pushWithKey(ClasspathScanner.CONTEXT_EXTRA_CLASSLOADERS,
                                Collections.singletonList(getClass().getClassLoader()));
                        MetricLogging.get().start("scan-registry");
                        new JvmClientRegistryScanner().run();
                    } catch (Throwable thrown) {
                        // Failures are printed and not propagated, so a failed scan does not stop
                        // the launcher's caller.
                        thrown.printStackTrace();
                    } finally {
                        MetricLogging.get().end("scan-registry");
                        LooseContext.pop();
                    }
                }
            };
        }

        MessageDispatcher.registerInstance(new MessageDispatcherRcpImpl());
        // The context is assigned near the end of start, so getContext returns null during start
        // and again after stop.
        context = bundleContext;
        setupOnlineAndLoggedInListeners();
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        // The servlet is signalled before properties are saved and logging stops.
        MobilityLabServlet.readyToServeMaster();
        MobilityLabPropertyManager.getInstance().saveProperties();
        // Remote logging is stopped whenever it was created.
        // Properties are saved first.
        if (remoteLoggingSupport != null) {
            remoteLoggingSupport.stop();
        }
        StructuredEventLogging.get().stop();
        // Clearing the static context marks the bundle as stopped for getContext callers.
        Activator.context = null;
    }

}
