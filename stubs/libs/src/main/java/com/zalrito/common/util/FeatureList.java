// Stand-in for the maker's library class of this name (com.zalrito.common, not published): written from its callers in this project.
package com.zalrito.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The product features enabled for this install (e.g. "MOBILITY_FEEDBACK",
 * "MOBILITY_LAB_KINEMATICS"), set by the application at start-up.
 */
public class FeatureList {
	private static final FeatureList instance = new FeatureList();

	public static FeatureList getInstance() {
		return instance;
	}

	private volatile List<String> features = Collections.emptyList();

	/**
	 * A copy of the enabled feature names, in the order they were set.
	 */
	public List<String> getFeatures() {
		return new ArrayList<>(features);
	}

	public boolean hasFeature(String feature) {
		return features.contains(feature);
	}

	/**
	 * Replaces the enabled features; null clears them.
	 */
	public void setFeatures(List<String> features) {
		this.features = features == null ? Collections.emptyList()
				: Collections.unmodifiableList(new ArrayList<>(features));
	}
}
