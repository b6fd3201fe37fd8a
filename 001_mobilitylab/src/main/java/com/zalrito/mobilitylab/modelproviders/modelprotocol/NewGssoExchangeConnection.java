/*
 * Sets up the application's connection to a remote server, or switches it to standalone use. In
 * standalone mode it marks the server connection as not required and restarts the workbench.
 * Otherwise it stores the server address, selects the second server mode option, saves the
 * properties and pings the server asynchronously. On success it decides from the host name whether
 * the connection is required and restarts. On failure it restores the first mode option, clears
 * the address, saves again and sends a failure message through MessageDispatcher.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.remote.CommonRemoteServiceAsync;
import cc.alcina.framework.gwt.client.util.Async;

import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.ExchangeResponse;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.constants.MobilityLabSiteConstants;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.gdevelop.gwt.syncrpc.AutoSyncProxy;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.net.URI;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

@Reflected
@Registration({ ModelProtocolHandler.class })
public class NewGssoExchangeConnection implements ModelProtocolHandler {

  @Override
  public ModelProtocol handlesRequest() {
    return ModelProtocol.new_gsso_exchange_connection;
  }

  @Override
  public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
    try {
      // Boolean.valueOf yields true only for the text true in any letter case, and any other value
      // gives false. A missing key throws, and the catch below wraps it.
      Boolean isStandalone = Boolean.valueOf(parameterMap.get("isStandalone")[0]);
      
      if (isStandalone) {
    	  MobilityLabPropertyManager propertyManager = MobilityLabPropertyManager.getInstance();
    	  propertyManager.setPropertyValue("require_gsso_connection", "false");
    	  
    	  restartApp();
      } else {
	      // grab remote module base URL so we can set it if the new connection is successful
	      String serverAddress = parameterMap.get("serverAddress")[0];
	      // normalize URL case
	      serverAddress = serverAddress.toLowerCase();
	      // strip ending "/" if set
	      serverAddress = serverAddress.replaceAll("/$", "");
	      // The host is taken here, outside the callback, and used only in the success branch to
	      // match against the GSSO_DOMAINS suffixes.
	      URI uri = new URI(serverAddress);
	      String host = uri.getHost();
	      
	      MobilityLabPropertyManager propertyManager = MobilityLabPropertyManager.getInstance();
	      propertyManager.setPropertyValue("remote_module_base_url", serverAddress);
	      // The new mode and address are saved before the ping; the failure callback writes the
	      // first mode option and an empty address back and saves again.
	      propertyManager.setPropertyValue("server_mode", MobilityLabPropertyManager.SERVER_MODE_OPTIONS[1]);
	                  
	      // save properties
	      propertyManager.saveProperties();
	      
	      // test new connection
	      AsyncCallback<Void> callback = Async.callbackBuilder().success((o) -> {
	        // The flag is first set to false, so it ends true only when the host ends with one of
	        // the listed suffixes.
	        propertyManager.setPropertyValue("require_gsso_connection",
	            "false");
	
	        // GSSO is required only for known GSSO domains; restart either way
	        if (Arrays.stream(MobilityLabSiteConstants.GSSO_DOMAINS).anyMatch(s -> host.endsWith(s))) {
	          propertyManager.setPropertyValue("require_gsso_connection",
	              "true");
	        }
	        restartApp();
	      }).failure((f) -> {
	        // connection didn't work, revert the server settings
	        Log.getInstance().logError("Initial GSSO connection failed");
	
	                  // revert but don't restart
	                  propertyManager.setPropertyValue("server_mode", MobilityLabPropertyManager.SERVER_MODE_OPTIONS[0]);
	                  propertyManager.setPropertyValue("remote_module_base_url",
	            "");
	        propertyManager.saveProperties();
	        MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.MOBILITY_EXCHANGE,ExchangeResponse.NEW_GSSO_CONNECTION_FAILURE.toString()));
	      }).build();

	      // Reset the sync proxy instance before pinging
	      AutoSyncProxy.nullifyInstance();
	      CommonRemoteServiceAsync commonRemoteServiceAsync = Registry.impl(CommonRemoteServiceAsync.class);
	      // The ping is asynchronous: processRequest returns null before either callback runs, so
	      // the caller learns of a failure only through the dispatched message.
	      commonRemoteServiceAsync.ping(callback);
      }
      
      return null;
    } catch (Exception ex) {
      // URI parsing errors and missing parameters end up here.
      throw new ModelProtocolException("Failed to register the new server address.", ex);
    }
  }

  // Queues a workbench restart on the SWT display thread and returns at once. Both the standalone
  // path and the ping success path use it.
  private void restartApp() {
    Log.getInstance().logDebug("Restarting workspace.");
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        PlatformUI.getWorkbench().restart(true);
      }
    });

  }

}
