package com.zalrito.mobilitylab.hwconfiguration;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The progress monitor that configuration players hand to the host's
 * hardware progress tasks: there is no progress dialog (the UI follows the
 * ConfigurationModel), and the task counts as cancelled once the user has
 * cancelled the configuration.
 */
public class ConfigurationMonitor extends NullProgressMonitor {
	@Override
	public boolean isCanceled() {
		return super.isCanceled() || ConfigurationModel.get()
				.getUiState() == ConfigurationModel.ConfigurationUIState.CANCEL_CONFIGURATION;
	}
}
