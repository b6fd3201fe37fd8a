/*
 * Sets up a test study with five extra subjects. It first runs the single-subject fixture, which
 * creates and selects the study. It then makes every patient field required and ensures one
 * subject per entry of the parallel lists below.
 */
package com.zalrito.mobilitylab.testsupport;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;

import java.util.ArrayList;
import java.util.Date;

public class EnsureMultipleSubjects {
	public static ArrayList<String> PUBLIC_IDS = new ArrayList<String>() {
		{
			add("AB-001");
			add("AB-002");
			add("BB-001");
			add("BB-002");
			add("BB-003");
		}
	};
	public static ArrayList<String> LAST_NAMES = new ArrayList<String>() {
		{
			add("Jackson");
			add("Aiden");
			add("Liam");
			add("Noah");
			add("Ethan");
		}
	};
	public static ArrayList<String> FIRST_NAMES = new ArrayList<String>() {
		{
			add("Sophia");
			add("Emma");
			add("Ava");
			add("Mia");
			add("Isabella");
		}
	};
	/**
	 * Millisecond values passed to Date for each subject's date of birth, matched by index to
	 * PUBLIC_IDS.
	 */
	public static ArrayList<Long> DATES_OF_BIRTH = new ArrayList<Long>() {{
		add(-1150848000000L);
		add(-167878800000L);
		add( 300063600000L);
		add( 365641200000L);
		add( 606873600000L);
	}};
	
	// all patient fields required
	public static final String MULTIPLE_PATIENT_OPTIONS = "" + 
			"{" + 
			"  \"requiredFields\": {" + 
			"    \"id\": true," + 
			"    \"name\": true," + 
			"    \"height\": true," + 
			"    \"birthYear\": true," + 
			"    \"birthMonth\": true," + 
			"    \"birthDay\": true," + 
			"    \"gender\": true" + 
			"  }" + 
			"}";

	public static Study ensure() {
		EnsureStudySubject.ensure();
		// Works because EnsureStudy.ensure, reached through EnsureStudySubject.ensure, set this
		// study as selected.
		Study study = ModelProvider.getInstance().getSelectedStudy();
		ModelProvider.getInstance()
				.setStudyProperty(study, "patientOptions", MULTIPLE_PATIENT_OPTIONS);
		// The loop bound comes from PUBLIC_IDS. The other three lists must hold at least as many
		// entries, or get throws IndexOutOfBoundsException.
		for(int i=0; i<PUBLIC_IDS.size(); i++) {
			// The subject is fetched by publicID and then every field is overwritten, so it ends
			// with these values whether it was found or created.
			StudySubject subject = Domain.ensure(StudySubject.class, "publicID", PUBLIC_IDS.get(i));
			subject.setLastName(LAST_NAMES.get(i));
			subject.setFirstName(FIRST_NAMES.get(i));
			subject.setDateOfBirth(new Date(DATES_OF_BIRTH.get(i)));
			subject.setStudy(study);
		}
		Log.getInstance()
				.logInfo(Ax.format("Multiple test subjects created"));
		return study;
	}
}
