/*
 * Implements free-text search over users: the handler decides whether a user matches a text
 * string, and the searchable exposes the text criterion in the flat search list.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabuser;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.search.MlSearchUtils;

import java.util.stream.Collectors;

public class MobilityLabUserTextCriterionPack {
    public static class MobilityLabUserTextCriterionHandler
            extends MobilityLabUserCriterionHandler<TextCriterion>
            implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, MobilityLabUser> {
        @Override
        public boolean
                test(MobilityLabUser o, String testString) {
            // Matches when the string is found, ignoring case, in the user name, email, first name
            // or last name, or when MlSearchUtils.matchesErtGssoUser accepts it, or when it occurs
            // in the toString of any study membership. The checks short-circuit left to right, so
            // the membership list is only streamed and collected when the earlier checks fail.
            if (SearchUtils.containsIgnoreCase(testString, o.getUserName(), o.getEmail(),
                    o.getFirstName(), o.getLastName())
                    || (MlSearchUtils.matchesErtGssoUser(testString, o.getErtGssoUser()))
                    || SearchUtils.containsIgnoreCase(testString, o.provideStudyMemberships()
                            .stream().map(Entity::toString).collect(Collectors.toList()))) {
                return true;
            }
            return false;
        }
    }

    public static class MobilityLabUserTextCriterionSearchable
            extends BaseTextCriterionPack.BaseTextCriterionSearchable {
        public MobilityLabUserTextCriterionSearchable() {
            super("");
        }
    }
}
