/*
 * Ensures the named test study exists, sets its patient options and annotation flag, and makes it
 * the selected study.
 */
package com.zalrito.mobilitylab.testsupport;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;

public class EnsureStudy {
	public static final String STUDY_NAME = "Test Study";
	/**
	 * Only the name field is required in these options, unlike the all-required options
	 * EnsureMultipleSubjects applies later.
	 */
	public static final String PATIENT_OPTIONS = "" +
			"{" + 
			"  \"requiredFields\": {" + 
			"    \"id\": false," + 
			"    \"name\": true," + 
			"    \"height\": false," + 
			"    \"birthYear\": false," + 
			"    \"birthMonth\": false," + 
			"    \"birthDay\": false," + 
			"    \"gender\": false" + 
			"  }" + 
			"}";
	
	public static Study ensure() {
		Study study = Domain.ensure(Study.class, "name", STUDY_NAME);
		study.setUsesSites(false);
		ModelProvider.getInstance()
				.setStudyProperty(study, "patientOptions", PATIENT_OPTIONS);
		ModelProvider.getInstance()
				.setStudyProperty(study, "enableAnnotations", "true");
		
		
		// Later fixtures read the study through getSelectedStudy, so this call must happen before
		// they run.
		ModelProvider.getInstance().setSelectedStudy(study);
		Log.getInstance()
				.logInfo(Ax.format("Test Study created: %s", STUDY_NAME));
		return study;
	}
}
