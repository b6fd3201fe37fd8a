/*
 * Ensures two Sway test definitions on the selected study, one fixed-duration and one
 * indeterminate. Both share names, instructions, beeps, start delay and colour, and differ only in
 * condition, duration and record type.
 */
package com.zalrito.mobilitylab.testsupport;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.ArrayList;
import java.util.List;

public class EnsureSwayTestDefinitions {
	public static final String FIXED_DURATION_CONDITION = "Fixed Duration";
	public static final String INDETERMINATE_DURATION_CONDITION = "Indeterminate Duration";
	public static final String CUSTOM_ADMIN_INSTRUCTIONS = "Test condition administrator instructions";
	public static final String CUSTOM_SUBJECT_INSTRUCTIONS = "Test condition subject instructions";

	/**
	 * Reads the selected study, so a study fixture such as EnsureStudy.ensure must run first.
	 */
	public static List<TestDefinition> ensure() {
		List<TestDefinition> testDefs = new ArrayList<>();
		Study study = ModelProvider.getInstance().getSelectedStudy();

		// Looked up by condition name and then fully overwritten; the fixed definition records for
		// 15 seconds.
		TestDefinition fixedDef = Domain.ensure(TestDefinition.class,
				"conditionName", FIXED_DURATION_CONDITION);
		fixedDef.setTestName("Sway");
		fixedDef.setTestDisplayName("Sway");
		fixedDef.setConditionDisplayName(FIXED_DURATION_CONDITION);
		fixedDef.setAdminInstructions(CUSTOM_ADMIN_INSTRUCTIONS);
		fixedDef.setSubjectInstructions(CUSTOM_SUBJECT_INSTRUCTIONS);
		fixedDef.setIncludeBeeps(true);
		fixedDef.setRecordDurationSeconds(15);
		fixedDef.setRecordType(RecordDurationType.FIXED);
		fixedDef.setStartDelay(3);
		fixedDef.setDisplayColor("#ce11e0");
		fixedDef.setStudy(study);
		testDefs.add(fixedDef);

		// Duration 0 goes with the INDETERMINATE record type, the same pairing used for the walk
		// conditions.
		TestDefinition indeDef = Domain.ensure(TestDefinition.class,
				"conditionName", INDETERMINATE_DURATION_CONDITION);
		indeDef.setTestName("Sway");
		indeDef.setTestDisplayName("Sway");
		indeDef.setConditionDisplayName(INDETERMINATE_DURATION_CONDITION);
		indeDef.setAdminInstructions(CUSTOM_ADMIN_INSTRUCTIONS);
		indeDef.setSubjectInstructions(CUSTOM_SUBJECT_INSTRUCTIONS);
		indeDef.setIncludeBeeps(true);
		indeDef.setRecordDurationSeconds(0);
		indeDef.setRecordType(RecordDurationType.INDETERMINATE);
		indeDef.setStartDelay(3);
		indeDef.setDisplayColor("#ce11e0");
		indeDef.setStudy(study);
		testDefs.add(indeDef);
		Log.getInstance()
				.logInfo(Ax.format("Sway test definitions created: %s, %s",
						FIXED_DURATION_CONDITION, INDETERMINATE_DURATION_CONDITION));

		// The list holds the fixed definition first and the indeterminate one second.
		return testDefs;
	}
}
