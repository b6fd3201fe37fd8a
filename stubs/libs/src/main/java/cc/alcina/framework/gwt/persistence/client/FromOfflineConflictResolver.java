// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.persistence.client;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;

/**
 * Decides what happens when transforms made offline could not be persisted
 * by the server (registered; an app may register its own).
 */
public abstract class FromOfflineConflictResolver {
	public abstract void resolve(List<DeltaApplicationRecord> uncommitted,
			Throwable caught,
			LocalTransformPersistence localTransformPersistence,
			AsyncCallback<Void> completionCallback);
}
