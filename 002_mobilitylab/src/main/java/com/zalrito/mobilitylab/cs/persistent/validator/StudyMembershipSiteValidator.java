/*
 * Rejects a missing site value when the bound study uses sites and the membership's role holds any
 * permission that needs a site. In every other case it returns the value unchanged. setBindable
 * must supply the context first, because with no bindable every value passes.
 */
package com.zalrito.mobilitylab.cs.persistent.validator;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.gwt.client.gwittir.RequiresContextBindable;

import com.zalrito.mobilitylab.cs.persistent.HasStudy;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudyPermission;
import com.totsp.gwittir.client.validator.ValidationException;
import com.totsp.gwittir.client.validator.Validator;

import java.util.Objects;

@ClientInstantiable
public class StudyMembershipSiteValidator implements Validator, RequiresContextBindable<HasStudy> {

    private HasStudy hasStudy;

    @Override
    public void setBindable(HasStudy bindable) {
        this.hasStudy = bindable;
    }

    @Override
    public Object validate(Object value) throws ValidationException {
        if (hasStudy == null) {
            return value;
        }
        if (hasStudy.usesSites()) {
            if (value == null) {
                // Reaching here needs the bindable to be a StudyMembership whenever its study uses
                // sites.
                StudyMembership studyMembership = (StudyMembership) hasStudy;
                // Null permissions are skipped, and one site-requiring permission is enough to
                // fail, e.g. [null, P] where P requires a site throws.
                if (studyMembership.getStudyRole().getStudyPermissions().stream().filter(Objects::nonNull)
                        .anyMatch(StudyPermission::requiresSite)) {
                    throw new ValidationException("Value is required (has site-specific role)", StudyMembershipSiteValidator.class);
                }
            }
        }
        return value;
    }
}
