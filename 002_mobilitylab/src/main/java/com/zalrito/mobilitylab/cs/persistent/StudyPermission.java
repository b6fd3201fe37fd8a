/*
 * Enumerates the permissions a study user can hold, and reports for each constant whether granting
 * it also needs a site or a study subject.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

@Reflected
public enum StudyPermission {

    STUDY_ADMIN,
    
    MODIFY_SUBJECTS_ALL_SITES,
    
    MODIFY_SUBJECTS_IN_SITE,
    
    VIEW_SUBJECTS_ALL_SITES,
    
    VIEW_SUBJECTS_IN_SITE,
    
    VIEW_PROTECTED_HEALTH_INFORMATION,
    
    MODIFY_PROTECTED_HEALTH_INFORMATION,
    
    EXPORT_STUDY_DATA,
    
    PRINT_STUDY_DATA,
    
    HOME_USER,
    PERFORM_SITE_VALIDATION_SEQUENCE,
    VIEW_TO_REPORT;
    
    

    /**
     * True only for the two IN_SITE subject permissions; STUDY_ADMIN and the ALL_SITES variants
     * return false.
     */
    public boolean requiresSite() {
		switch (this) {
		case MODIFY_SUBJECTS_IN_SITE:
		case VIEW_SUBJECTS_IN_SITE:
			return true;
		default:
			return false;
		}
	}

    /**
     * Only HOME_USER is tied to a subject.
     */
    public boolean requiresStudySubject() {
		switch (this) {
		case HOME_USER:
			return true;
		default:
			return false;
		}
	}


}
