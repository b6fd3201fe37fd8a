/*
 * Declares a single lookup from any object to a Trial.
 */
package com.zalrito.mobilitylab.cs.logic;

import com.zalrito.mobilitylab.cs.persistent.Trial;

public interface HasTrialResolver {
	Trial getTrial(Object hasTrialRefersTo);
}
