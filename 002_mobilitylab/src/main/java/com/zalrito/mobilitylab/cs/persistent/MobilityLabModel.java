/*
 * Holds two context key strings, each prefixed with this class's fully qualified name to keep it
 * unique.
 */
package com.zalrito.mobilitylab.cs.persistent;

public class MobilityLabModel {
	public static final String CONTEXT_STUDY_SUBJECT_RESOLVER = MobilityLabModel.class .getName() + ".CONTEXT_STUDY_SUBJECT_RESOLVER";

	public static final String CONTEXT_TRIAL_RESOLVER = MobilityLabModel.class.getName() + ".CONTEXT_TRIAL_RESOLVER";
}
