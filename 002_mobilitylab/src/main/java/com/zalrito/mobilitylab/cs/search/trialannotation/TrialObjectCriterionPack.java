/*
 * Lets a TrialObjectCriterion, which names a Trial, filter TrialAnnotation searches:
 * getLinkedObjectMapper gives the truncated-object handler a path from each annotation to its
 * Trial through provideTrial.
 */
package com.zalrito.mobilitylab.cs.search.trialannotation;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.zalrito.mobilitylab.cs.search.trial.TrialObjectCriterionPack.TrialObjectCriterion;

import java.util.function.Function;

public class TrialObjectCriterionPack {
	/**
	 * Shares its simple name with the trial package's pack, whose TrialObjectCriterion it imports.
	 */
	public static class TrialCriterionHandler
			extends TrialAnnotationCriterionHandler<TrialObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<TrialAnnotation, Trial, TrialObjectCriterion> {   
		@Override
		public Function<TrialAnnotation, Trial> getLinkedObjectMapper() {
			return t -> t.provideTrial();
		}
	}
}
