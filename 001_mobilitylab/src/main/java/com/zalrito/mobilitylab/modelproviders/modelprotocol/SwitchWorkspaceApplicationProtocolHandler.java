/*
 * Switches the application to another workspace. It records the new workspace directory, sets the
 * hardware proxy mode and replay path, writes the workspace's motion_studio.properties file and
 * restarts the workbench. The first call sets a static flag and queues all of this on the SWT
 * display thread, then answers ok at once. While the flag is set, later calls answer duplicate
 * call and do nothing.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.motionstudio.device.proxy.ApdmHardwareProxy;
import com.zalrito.motionstudio.properties.ApplicationPropertyManager;
import com.zalrito.motionstudio.properties.PropertyManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

@Reflected
@Registration(ModelProtocolHandler.class)
public class SwitchWorkspaceApplicationProtocolHandler implements ModelProtocolHandler {

	/**
	 * The flag is shared by all instances and never cleared in this class. processRequest is
	 * synchronized, so two concurrent calls on one instance cannot both pass the check.
	 */
	static boolean calledOnce = false;
  @Override
  public ModelProtocol handlesRequest() {
    return ModelProtocol.switch_workspace;
  }

  @Override
  public synchronized String processRequest(final Map<String, String[]> parameterMap) throws ModelProtocolException {
	if (calledOnce)
		return "duplicate call";

	calledOnce=true;
	  
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        Log.getInstance().logInfo("phashg:"+parameterMap.hashCode());
        // All three keys are required here, and replayPath may hold the text null, which the check
        // below handles.
        String workspacePath = parameterMap.get("workspacePath")[0];
        String hardwareProxyMode = parameterMap.get("hardwareProxyMode")[0];
        String replayPath = parameterMap.get("replayPath")[0];
        ApplicationPropertyManager.getInstance().setPropertyValue("workspace_dir", workspacePath);
        ApplicationPropertyManager.getInstance().saveProperties();

        PropertyManager mgr = PropertyManager.getInstance();
        
    	// REPLAY takes effect only with a usable replay path. For example, mode REPLAY with
    	// replayPath null falls to the last branch and clears both properties. RECORD always
    	// clears the path.
    	if(hardwareProxyMode.equals(ApdmHardwareProxy.Mode.REPLAY.toString()) && replayPath != null && !replayPath.equals("") && !replayPath.equals("null")) {
        	mgr.setPropertyValue("hardware_proxy_mode", "REPLAY");  
        	mgr.setPropertyValue("hardware_proxy_replay_path", replayPath);
        } else if(hardwareProxyMode.equals(ApdmHardwareProxy.Mode.RECORD.toString())) { 
            mgr.setPropertyValue("hardware_proxy_mode", "RECORD");
            mgr.setPropertyValue("hardware_proxy_replay_path", "");
        } else {
            mgr.setPropertyValue("hardware_proxy_mode", "");
            mgr.setPropertyValue("hardware_proxy_replay_path", "");        	
        }

        try {
          Properties properties = mgr.getProperties();
          // The properties are written straight into the chosen workspace directory. A write
          // failure is only logged, and the restart still goes ahead.
          try (OutputStream propertiesFileOutputStream = new FileOutputStream(Ax.format("%s/motion_studio.properties", workspacePath))) {
            properties.store(propertiesFileOutputStream, mgr.getPropertiesID() + " properties file");
          }
        } catch (IOException e) {
          Log.getInstance().logError(mgr.getPropertiesID(), e);
        }
        try {
          // There is a two-second pause between the write and the restart. An interrupt is
          // printed, and the restart proceeds anyway.
          Thread.sleep(2000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        try {
          PlatformUI.getWorkbench().restart(true);
        } catch (Exception e) {
          // This exception is thrown on the UI thread, after the ok reply has already been
          // returned.
          throw new WrappedRuntimeException(e);
        }	
        
      }
    });
    return "ok";
  }
}
