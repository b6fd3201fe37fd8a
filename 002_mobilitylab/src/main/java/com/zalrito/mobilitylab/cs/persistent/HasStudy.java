package com.zalrito.mobilitylab.cs.persistent;

import com.totsp.gwittir.client.beans.SourcesPropertyChangeEvents;

/**
 *
 * Interface to signify that a subject can 'find' its study
 *
 */

public interface HasStudy extends SourcesPropertyChangeEvents {
	public Study provideStudy();

	/**
	 * False when there is no study; otherwise it defers to the study's own setting.
	 */
	default public boolean usesSites() {
		if (provideStudy() == null) {
			return false;
		}
		if (provideStudy().provideUsesSites()) {
			return true;
		}
		return false;
	}
}
