/*
 * Case-insensitive text matching on user and trial entities for search filters. Each matcher
 * returns false for a null entity. Otherwise it hands the entity's searchable fields to
 * SearchUtils.containsIgnoreCase.
 */
package com.zalrito.mobilitylab.cs.search;

import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.ErtGssoUser;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;

public class MlSearchUtils {
	public static boolean matchesErtGssoUser(String text, ErtGssoUser o) {
		if (o == null) {
			return false;
		}
		return SearchUtils.containsIgnoreCase(text, o.provideName(),
				o.provideEmail());
	}

	private static boolean matchesStudySubject(String text, StudySubject o) {
		if (o == null) {
			return false;
		}
		return SearchUtils.containsIgnoreCase(text, o.getPublicID());
	}

	public static boolean matchesTrial(String text, Trial o) {
		if (o == null) {
			return false;
		}
		// A trial matches when the text occurs in its test name or in its study subject's public
		// ID. A trial with a null subject can match only through its test name.
		if (!SearchUtils.containsIgnoreCase(text, o.getTestName())
				&& !matchesStudySubject(text, o.getStudySubject())) {
			return false;
		}
		return true;
	}
}
