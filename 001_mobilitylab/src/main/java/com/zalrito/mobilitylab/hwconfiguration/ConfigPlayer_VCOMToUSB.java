/*
 * Waits for the user to confirm or cancel switching Opals into USB mode, then performs the switch
 * and reports the outcome as a configuration state. It starts once VCOM_TO_USB_REQUIRED is
 * provided, reading the UI state from the shared ConfigurationModel. A failed switch or a thrown
 * exception adds an ERROR message to that model and ends with HW_CHECK_FAILED.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.util.SerialUtil;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_VCOMToUSB extends Player.RunnablePlayer
		implements ConfigurationPlayer {
	public ConfigPlayer_VCOMToUSB() {
		addRequires(ConfigurationState.VCOM_TO_USB_REQUIRED);
		addProvides(ConfigurationState.VCOM_CHECK_COMPLETED);
		addProvides(ConfigurationState.HW_CHECK_FAILED);
	}

	@Override
	public void run() {
		ReturnStatus returnStatus = new ReturnStatus();
		ConfigurationModel configModel = ConfigurationModel.get();
		try {
			// The loop ends only on VCOM_TO_USB or CANCEL_VCOM_TO_USB; any other UI state keeps
			// polling every 250 ms with no time limit.
			boolean waiting = true;
			// poll until the user either confirms the switch or cancels it
			do {
				switch (configModel.getUiState()) {
				case VCOM_TO_USB:
					waiting = false;
					break;
				case CANCEL_VCOM_TO_USB:
					// Cancelling still provides VCOM_CHECK_COMPLETED, so configuration moves on
					// without switching.
					wasPlayed(ConfigurationState.VCOM_CHECK_COMPLETED);
					return;
				default:
					break;
				}
				Thread.sleep(250);
			} while (waiting);
			SerialUtil.putOpalsInUSBMode(returnStatus);
			// putOpalsInUSBMode reports failure through returnStatus rather than by throwing.
			if (!returnStatus.success()) {
				configModel.addMessage(new ConfigurationMessage(
						ConfigurationMessage.ConfigurationMessageType.ERROR,
						getErrorMessage(returnStatus.getMessage())));
				wasPlayed(ConfigurationState.HW_CHECK_FAILED);
				return;
			}
			wasPlayed(ConfigurationState.VCOM_CHECK_COMPLETED);
		} catch (Exception e) {
			// This also catches an InterruptedException from the polling sleep.
			configModel.addMessage(new ConfigurationMessage(
					ConfigurationMessage.ConfigurationMessageType.ERROR,
					getErrorMessage(e.toString())));
			wasPlayed(ConfigurationState.HW_CHECK_FAILED);
		}
	}

	@Override
	public int getPriority() {
		return 1000;
	}

	private String getErrorMessage(String errorMsg) {
		String message = Ax.format(
				"Failed to switch one or more Opals into USB mode: %s",
				errorMsg);
		return message;
	}
}
