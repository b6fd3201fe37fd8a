/*
 * Builds the flat list of searchables offered for user searches, one for each criterion type the
 * user criteria group accepts: text, group, study, site and site user qualification tristate.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabuser;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;

import java.util.ArrayList;
import java.util.List;

public class MobilityLabUserSearchables
        extends FlatSearchable.HasSearchables<MobilityLabUser> {
    @Override
    public List<FlatSearchable> createSearchables() {
        List<FlatSearchable> searchables = new ArrayList<>();
        searchables.add(new MobilityLabUserTextCriterionPack.MobilityLabUserTextCriterionSearchable());
        // The group, study and site searchables are passed MobilityLabUser.class, from which they
        // build their labels.
        searchables.add(new com.zalrito.mobilitylab.cs.search.mobilitylabgroup.MobilityLabGroupObjectCriterionPack.MobilityLabGroupObjectSearchable(
                MobilityLabUser.class));
        searchables.add(
                new StudyObjectCriterionPack.StudyObjectSearchable(MobilityLabUser.class));
        searchables.add(
                new SiteObjectCriterionPack.SiteObjectSearchable(MobilityLabUser.class));
        searchables.add(
                new SiteUserQualificationTristateCriterionPack.Searchable());
        // Sorting with null uses the natural ordering of FlatSearchable, so the add order above
        // does not decide the returned order.
        searchables.sort(null);
        return searchables;
    }
}
