/*
 * Listens to domain transforms and, in standalone mode, stamps dates on versionable entities. This
 * applies to any transform other than CREATE_OBJECT made while a user other than "Default User" is
 * logged in. The source entity then gets a creation date if it has none, and a fresh
 * last-modification date each time.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domain.VersionableEntity;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformException;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformListener;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;

import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

import java.util.Date;

public class MobilityLabRcpTransformListener implements DomainTransformListener {

	public MobilityLabRcpTransformListener() {
		// intentionally blank
	}

	@Override
	public void domainTransform(DomainTransformEvent evt) throws DomainTransformException {

		
		// CREATE_OBJECT events are skipped, so a new entity's creation date is set by its first
		// later qualifying transform, such as a property change.
		if (!Activator.isAssociatedWithMobilityExchange() && evt.getTransformType() != TransformType.CREATE_OBJECT) {
			/*
			 * Standalone mode: stamp creation and modification dates on
			 * versionable entities changed by a real (non-default) user.
			 */
			MobilityLabUser user = (MobilityLabUser) PermissionsManager.get().getUser();
			// The cast requires any logged-in user to be a MobilityLabUser; with no user, nothing
			// is stamped.
			if (user != null) {
				// The user name must be non-null here, or equals throws NullPointerException; only
				// the exact name "Default User" is excluded.
				if (!user.getUserName().equals("Default User")) {
					Entity entity = evt.getSource();
					if (entity != null) {
						if (entity instanceof VersionableEntity) {
							VersionableEntity versionableEntity = (VersionableEntity) entity;
							if (versionableEntity.getCreationDate() == null) {
								versionableEntity.setCreationDate(new Date());
							}
							// Each stamp makes its own new Date, so the first creation and
							// modification times can differ by a few milliseconds.
							versionableEntity.setLastModificationDate(new Date());
						}
					}
				}
			}
		}
	}
}
