/*
 * Opens the server's password reset page in the external browser. It uses the serverAddress
 * parameter or, when that is absent, the stored remote_module_base_url property, and adds the
 * username to the page path when one is given.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;

import java.net.URL;
import java.util.Map;

import org.eclipse.ui.PlatformUI;

@Reflected
@Registration(ModelProtocolHandler.class)
public class RecoverPasswordProtocolHandler implements ModelProtocolHandler {

  @Override
  public ModelProtocol handlesRequest() {
    return ModelProtocol.recover_password;
  }

  @Override
  public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
    try {
      // Both parameters are optional: an absent key gives null, which selects the fallbacks below.
      String serverAddress = parameterMap.containsKey("serverAddress")?parameterMap.get("serverAddress")[0]:null;
      String userName = parameterMap.containsKey("username")?parameterMap.get("username")[0]:null;
      
      if(serverAddress==null) {
    	  serverAddress = MobilityLabPropertyManager
    		        .getInstance()
    		        .getPropertyValue("remote_module_base_url");
      }
      
      // A trailing slash is added only when it is missing, so the format strings can append admin
      // directly. For example, a base ending in /server becomes /server/ and then
      // /server/admin#resetpassword/pre.
      if (serverAddress.charAt(serverAddress.length()-1)!='/') {
    	  serverAddress = serverAddress+"/";
      }
      
      // Without a user name the generic reset page opens; with one, the name is appended as one
      // more path segment after pre.
      if(userName==null) {
    	  PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().
    	  openURL(new URL(Ax.format("%sadmin#resetpassword/pre",serverAddress)));
      }
      else {
	      PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().
	          openURL(new URL(Ax.format("%sadmin#resetpassword/pre/%s",serverAddress,userName)));
      }
      
      return null;
    } catch (Exception e) {
      // Malformed URLs and browser errors are wrapped in a ModelProtocolException here.
      throw new ModelProtocolException("Unable to recover password", e);
    }
  }
}
