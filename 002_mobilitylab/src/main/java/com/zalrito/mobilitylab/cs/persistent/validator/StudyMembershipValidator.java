/*
 * Checks that a StudyMembership's site agrees with its study's use of sites. A site is required
 * when sites are used and any non-null permission of the membership's role requires one. A site is
 * forbidden when sites are not used. Deleted memberships bypass both checks, and values that pass
 * come back unchanged.
 */
package com.zalrito.mobilitylab.cs.persistent.validator;

import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudyPermission;
import com.totsp.gwittir.client.validator.ValidationException;
import com.totsp.gwittir.client.validator.Validator;

import java.util.Objects;

@Reflected
public class StudyMembershipValidator implements Validator {
	public StudyMembershipValidator() {
	}

	@Override
	public Object validate(Object o) throws ValidationException {
		// A null argument fails on the provideDeleted call below, and any argument that is not a
		// StudyMembership fails this cast.
		StudyMembership sm = (StudyMembership) o;
		if (sm.provideDeleted()) {
			return o;
		}
		if (sm.usesSites() && sm.getSite() == null && sm.getStudyRole()
				.getStudyPermissions().stream().filter(Objects::nonNull)
				.anyMatch(StudyPermission::requiresSite)) {
			throw new ValidationException(Ax.format(
					"Site is required (has site-specific role) - studyMembership %s; study %s",
					sm, sm.getStudy()), StudyMembershipValidator.class);
		}
		if ((!sm.usesSites() && sm.getSite() != null)) {
			throw new ValidationException(Ax.format(
					"Cannot set a site value for a study which does not use sites - studyMembership %s; study %s",
					sm, sm.getStudy()), StudyMembershipValidator.class);
		}
		return o;
	}
}
