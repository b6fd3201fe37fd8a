/*
 * Search criteria group for user entities. It reports MobilityLabUser as the searched entity class
 * and "User" as its display name, and it holds UserCriterion children. When its extra flag is
 * switched on, it writes the current permissions user into the group's first criterion, which
 * narrows the search to that user.
 */
package com.zalrito.mobilitylab.cs.misc.search;

import cc.alcina.framework.common.client.logic.permissions.PermissibleChildClasses;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.AbstractUserCriteriaGroup;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

@Bean
@PermissibleChildClasses(UserCriterion.class)
@TypeSerialization(value = "user", properties = { @PropertySerialization(name = "criteria", defaultProperty = true, types = {
        UserCriterion.class }), })
public class UserCriteriaGroup extends AbstractUserCriteriaGroup<UserCriterion> {
    public Class entityClass() {
        return MobilityLabUser.class;
    }

    public String getDisplayName() {
        return "User";
    }

    private transient boolean restrictToCurrentUser;

    @AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
    public boolean isRestrictToCurrentUser() {
        return this.restrictToCurrentUser;
    }

    // Turning the flag on assumes the group already holds a criterion. Turning it off leaves any
    // user already set on that criterion in place.
    public void setRestrictToCurrentUser(boolean restrictToCurrentUser) {
        this.restrictToCurrentUser = restrictToCurrentUser;
        if (restrictToCurrentUser) {
            UserCriterion juc=getCriteria().iterator().next();
            juc.setUser((MobilityLabUser) PermissionsManager.get().getUser());
        }
    }
}
