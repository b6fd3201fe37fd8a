/*
 * Local EJB view of MobilityLabPersistence, which MobilityLabBeanProvider looks up by JNDI. init
 * and scanRegistry are not defined in MobilityLabPersistence itself, so they come from its
 * superclass.
 */
package com.zalrito.mobilitylab.entityaccess;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;
import com.zalrito.mobilitylab.cs.persistent.Study;

import java.util.List;

public interface MobilityLabPersistenceLocal {
	void ensureSystemGroupsAndUsers();

	long getMaxTransformId();

	Study getStudy(long id);

	List<MobilityLabGroup> getVisibleGroups();

	void init() throws Exception;

	void runDbUpdatersPostCache() throws Exception;

	void scanRegistry();

	void updateTransformRefs(long fromId, long toId);

	long getLastLoginMessageCreationDate();
}
