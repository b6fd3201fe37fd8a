/*
 * Maps trial analysis, trial integrity, site user qualification and visit validity statuses onto
 * one OK/WARNING/ERROR scale, where null means no verdict; provideIsInvalid collapses a level to a
 * flag.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

@Reflected
public enum ValidityTristate {
	OK,WARNING,ERROR;

	public static ValidityTristate forAnalysisStatus(
			Trial.TrialAnalysisStatus analysisStatus) {
		if (analysisStatus==null){
			return null;
		}
		switch(analysisStatus){
		// An unanalysed trial gets no verdict, the same as a null status.
		case NOT_ANALYZED: return null;
		case VALID: return OK;
		case WARNING: return WARNING;
		case ERROR: return ERROR;
		}
		// Reached only when the status holds a constant that no case lists.
		throw new UnsupportedOperationException();
	}

	public static ValidityTristate forIntegrityStatus(
			Trial.TrialIntegrityStatus integrityStatus) {
		if (integrityStatus==null){
			return null;
		}
		switch(integrityStatus){
		case UPLOADED: return OK;
		case NOT_UPLOADED: return WARNING;
		case CHECKSUM_DIFFERENCE:
		case UPLOAD_MISSING: return ERROR;
		}
		throw new UnsupportedOperationException();

	}

	public static ValidityTristate forSiteUserQualificationStatus(
			MobilityLabUser.SiteUserQualificationStatus qualificationStatus) {
		// There is no null guard here, so a null status reaches the switch, which throws
		// NullPointerException.
		switch (qualificationStatus) {
		case DONE:
		case NOT_REQUIRED:
			return OK;
		case NOT_STARTED:
			return WARNING;
		case INCOMPLETE:
		case INVALID:
			return ERROR;
		}
		throw new UnsupportedOperationException();
	}

	public static ValidityTristate forVisitValidity(Session.VisitValidity validity) {
		if (validity==null){
			return null;
		}
		switch(validity){
		case complete : return OK;
		case incomplete: return WARNING;
		case invalid_configuration:
		case invalid_trials:
			return ERROR;
		case ad_hoc:
		case empty:
			return null;
		}
		throw new UnsupportedOperationException();
	}

	public boolean provideIsInvalid() {
		// True for WARNING as well as ERROR; only OK counts as valid.
		return this!=OK;
	}

}
