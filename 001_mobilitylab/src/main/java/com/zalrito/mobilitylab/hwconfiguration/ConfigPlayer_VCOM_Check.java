/*
 * Decides whether the USB switch step is needed by asking SerialUtil for Opal serial ports. With
 * none found it provides VCOM_CHECK_COMPLETED; otherwise it provides VCOM_TO_USB_REQUIRED, the
 * state ConfigPlayer_VCOMToUSB requires.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

import com.zalrito.motionstudio.util.SerialUtil;
import com.fazecast.jSerialComm.SerialPort;

import java.util.List;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_VCOM_Check extends Player.RunnablePlayer
		implements ConfigurationPlayer {
	public ConfigPlayer_VCOM_Check() {
		addRequires(ConfigurationState.VCOM_CHECK);
		addProvides(ConfigurationState.VCOM_CHECK_COMPLETED);
		addProvides(ConfigurationState.VCOM_TO_USB_REQUIRED);
	}

	@Override
	public void run() {
		List<SerialPort> opalSerialPorts = SerialUtil.getOpalSerialPorts();
		if (opalSerialPorts.isEmpty()) {
			wasPlayed(ConfigurationState.VCOM_CHECK_COMPLETED);
			return;
		}
		wasPlayed(ConfigurationState.VCOM_TO_USB_REQUIRED);
	}

	@Override
	public int getPriority() {
		return 1000;
	}
}
