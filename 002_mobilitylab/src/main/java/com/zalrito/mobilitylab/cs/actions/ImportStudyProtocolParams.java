/*
 * Holds what a user supplies when uploading a study protocol: the XML file, the study it belongs
 * to, and the id of the user who built the request. Annotations drive the form, placing the study
 * field (ordering hint 2) ahead of the file (hint 30), filtering the picker to text/xml and
 * requiring a file with an xml extension; any logged-in user may read and write the object.
 */
package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.RemoteParameters;
import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.gwittir.validator.FileSelectorValidator;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.gwittir.customiser.FileSelectorCustomiser;
import cc.alcina.framework.gwt.client.gwittir.widget.FileData;

import com.zalrito.mobilitylab.cs.persistent.Study;

@Bean
@ObjectPermissions(read = @Permission(access = AccessLevel.LOGGED_IN), write = @Permission(access = AccessLevel.LOGGED_IN))
public class ImportStudyProtocolParams extends Bindable implements RemoteParameters {
	private FileData file;
	/**
	 * Not shown on the form; set by the constructor.
	 */
	private long userId;
	/**
	 * Null until a study is chosen on the form.
	 */
	private Study study;

	public ImportStudyProtocolParams() {
		// Captured at construction, so it holds the user current when the params object was
		// created; setUserId can overwrite it afterwards.
		setUserId(PermissionsManager.get().getUserId());
	}

	@Display(name = "File (.xml)", orderingHint = 30)
	@Custom(customiserClass = FileSelectorCustomiser.class, parameters = {
			@NamedParameter(name = "ACCEPT_FILTER", stringValue = "text/xml") })
	@Validator(value = FileSelectorValidator.class, parameters = { @NamedParameter(name = "extensions", stringValue = "xml"),
			@NamedParameter(name = "required", booleanValue = true) })
	public FileData getFile() {
		return this.file;
	}

	@Display(name = "Study", orderingHint = 2)
	public Study getStudy() {
		return this.study;
	}

	public long getUserId() {
		return userId;
	}

	public void setFile(FileData file) {
		this.file = file;
	}

	public void setStudy(Study study) {
		this.study = study;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
