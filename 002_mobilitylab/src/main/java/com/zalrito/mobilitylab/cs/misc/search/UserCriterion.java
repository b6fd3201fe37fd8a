/*
 * Single search criterion that filters on one user by id. The user id is the serialized value,
 * while the user object is transient and is kept in step by setUser. eql turns the id into a query
 * fragment, and equivalentTo compares two criteria by id alone.
 */
package com.zalrito.mobilitylab.cs.misc.search;

import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.search.AbstractUserCriterion;
import cc.alcina.framework.common.client.search.EqlWithParameters;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

import javax.xml.bind.annotation.XmlTransient;

public class UserCriterion extends AbstractUserCriterion {

    private Long userId;

    private transient MobilityLabUser user;

    public UserCriterion() {
        super();
    }

    public UserCriterion(String displayName) {
        super(displayName);
    }

    public EqlWithParameters eql() {
        EqlWithParameters result = new EqlWithParameters();
        // Null and zero both mean that no user is chosen, so the result carries no condition or
        // parameter. A target property such as "owner" becomes "owner.id = ? ", while "ownerId" is
        // used as it is, giving "ownerId = ? ".
        if (getUserId() != null && getUserId() != 0) {
            String propertyPath = getTargetPropertyName().endsWith("Id")
                    ? getTargetPropertyName()
                    : getTargetPropertyName() + ".id";
            result.eql = propertyPath + " = ? ";
            result.parameters.add(getUserId());
            return result;
        }
        return result;
    }

    @Override
    public boolean equivalentTo(SearchCriterion other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        UserCriterion otherImpl = (UserCriterion) other;
        return CommonUtils.equalsWithNullEquality(getUserId(),
                otherImpl.getUserId());
    }

    @Display(name = "MobilityLab user", orderingHint = 10)
    @Association(implementationClass=MobilityLabUser.class,propertyName="")
    @XmlTransient
    @AlcinaTransient
    public MobilityLabUser getUser() {
        return this.user;
    }

    @PropertySerialization(defaultProperty = true)
    public Long getUserId() {
        return this.userId;
    }

    public void setUser(MobilityLabUser user) {
        MobilityLabUser old_user = this.user;
        this.user = user;
        // Clearing the user stores 0, not null, and eql treats 0 the same as no filter.
        this.userId = user == null ? 0 : user.getId();
        propertyChangeSupport().firePropertyChange("user", old_user, user);
    }

    /**
     * Only the id changes here: the cached user object and the listeners are not updated, so
     * getUser can disagree with the id afterwards.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public UserCriterion withUserId(Long userId) {
        setUserId(userId);
        return this;
    }
}
