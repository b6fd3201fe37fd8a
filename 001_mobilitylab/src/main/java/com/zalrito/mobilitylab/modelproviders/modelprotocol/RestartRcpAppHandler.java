/*
 * Restarts the workbench on request. The restart is queued on the SWT display thread, and the
 * handler returns null right away, before the restart happens.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;

import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

@Reflected
@Registration(ModelProtocolHandler.class)
public class RestartRcpAppHandler implements ModelProtocolHandler {

  @Override
  public ModelProtocol handlesRequest() {
    return ModelProtocol.restart_rcp_app;
  }

  @Override
  public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
    try {
      Log.getInstance().logDebug("Restarting workspace.");
      // asyncExec only schedules the runnable, so only errors raised while scheduling reach the
      // catch below. An error during the restart itself happens later on the UI thread.
      Display.getDefault().asyncExec(new Runnable() {
        public void run() {
          PlatformUI.getWorkbench().restart(true);
        }
      });

      return null;
    } catch (Exception ex) {
      throw new ModelProtocolException("Failed to restart application", ex);
    }
  }

}
