/*
 * Begins a hardware check. It refuses to start when the operating system check reports a problem,
 * clears the configuration model and runs the HW_CHECK consort on a new thread, so the request
 * returns null without waiting.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationConsortType;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationManager;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationModel;
import com.zalrito.mobilitylab.servlets.MobilityLabServlet;

import java.util.Map;

@Reflected
@Registration(ModelProtocolHandler.class)
public class StartHardwareCheckProtocolHandler implements ModelProtocolHandler {
  @Override
  public ModelProtocol handlesRequest() {
    return ModelProtocol.start_hardware_check;
  }

  @Override
  public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
    String osCheck = MobilityLabServlet.checkOS();
    // checkOS returns null when the system passes, and any other value is a message that becomes
    // the exception text.
    if (osCheck != null) {
      throw new ModelProtocolException(osCheck);
    }
    // The model is reset before the thread starts, so the check begins from a cleared state.
    ConfigurationModel.get().reset();
    new Thread(new Runnable() {
      public void run() {
        ConfigurationManager.get().startConfigurationConsort(ConfigurationConsortType.HW_CHECK);
      }
    }).start();
    return null;
  }
}
