/*
 * Registered at app priority as the resolver for offline transform conflicts; it never merges, but
 * prints the caught error and fails the completion callback with OfflineMergeException, leaving
 * the uncommitted records and local persistence untouched.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.gwt.persistence.client.FromOfflineConflictResolver;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

@Registration(value = FromOfflineConflictResolver.class, priority = Registration.Priority.APP)
public class FromOfflineConflictResolverRcp extends FromOfflineConflictResolver {
	public void resolve(List<DeltaApplicationRecord> uncommitted, Throwable caught,
			LocalTransformPersistence localTransformPersistence, AsyncCallback<Void> completionCallback) {
		caught.printStackTrace();
		completionCallback.onFailure(new OfflineMergeException());
	}

}
