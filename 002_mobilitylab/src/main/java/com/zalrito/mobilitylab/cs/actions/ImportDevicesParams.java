/*
 * Holds the single file a user picks when uploading devices, readable and writable by any
 * logged-in user. The getter's annotations drive the form field: its label and position, a file
 * picker filtered to text/csv, and a validator that requires a file with a csv extension.
 */
package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.RemoteParameters;
import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.gwittir.validator.FileSelectorValidator;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.gwittir.customiser.FileSelectorCustomiser;
import cc.alcina.framework.gwt.client.gwittir.widget.FileData;

@Bean
@ObjectPermissions(read = @Permission(access = AccessLevel.LOGGED_IN), write = @Permission(access = AccessLevel.LOGGED_IN))
public class ImportDevicesParams extends Bindable implements RemoteParameters {
	/**
	 * Null until a file is chosen; the import action clears its contents after the call.
	 */
	private FileData file;

	@Display(name = "File (.csv)", orderingHint = 30)
	@Custom(customiserClass = FileSelectorCustomiser.class, parameters = {
			@NamedParameter(name = "ACCEPT_FILTER", stringValue = "text/csv") })
	@Validator(value = FileSelectorValidator.class, parameters = { @NamedParameter(name = "extensions", stringValue = "csv"),
			@NamedParameter(name = "required", booleanValue = true) })
	public FileData getFile() {
		return this.file;
	}

	public void setFile(FileData file) {
		// Assigns directly; this class raises no change notification here.
		this.file = file;
	}
}
