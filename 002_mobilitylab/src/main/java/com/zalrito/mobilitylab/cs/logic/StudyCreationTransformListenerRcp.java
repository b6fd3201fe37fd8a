/*
 * Listens to domain transform events; for a Study creation committed to storage it fetches the new
 * study from the transform manager's object store and hands it to three default-setup helpers in
 * turn.
 */
package com.zalrito.mobilitylab.cs.logic;

import cc.alcina.framework.common.client.logic.domaintransform.CommitType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformException;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformListener;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;

import com.zalrito.mobilitylab.cs.DeviceAllocationUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.Study;

/**
 * 
 * Persist default entities when study is created
 *
 */
public class StudyCreationTransformListenerRcp implements DomainTransformListener {

	@Override
	public void domainTransform(DomainTransformEvent evt) throws DomainTransformException {
		// Reacts only to CREATE_OBJECT for exactly Study, once (when it reaches storage). Every
		// other event passes through untouched.
		if (evt.getObjectClass() == Study.class && evt.getTransformType() == TransformType.CREATE_OBJECT
				&& evt.getCommitType() == CommitType.TO_STORAGE) {
			// Looks the study up by the event's local id, passing 0 as the persistent id.
			Study study = (Study) TransformManager.get().getObjectStore().getObject(Study.class,
					0L, evt.getObjectLocalId());
			
			// Definitions are persisted before sequences, then device allocation configurations
			// are created, all for the same study object.
			TestTypesUtil.persistDefaultTestDefinitions(study);
			TestTypesUtil.persistDefaultTestSequences(study);
			DeviceAllocationUtil.createDefaultDeviceAllocationConfigurations(study);
		}
	}

}
