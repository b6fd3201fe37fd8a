package com.zalrito.mobilitylab.cs.persistent;

/**
 *
 * Interface that must be implemented by any class having a relationship with a
 * Study subject
 *
 */
public interface HasStudySubject extends HasStudy, HasSite {
	/**
	 * Null when there is no study subject; otherwise it is the subject's site.
	 */
	@Override
	default Site provideSite() {
		return provideStudySubject() == null ? null
				: provideStudySubject().getSite();
	}

	/**
	 * Null when there is no study subject; otherwise it is the subject's study.
	 */
	@Override
	default Study provideStudy() {
		return provideStudySubject() == null ? null
				: provideStudySubject().getStudy();
	}

	/**
	 * Returns the study subject this object relates to
	 */
	public StudySubject provideStudySubject();
}
