// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.remote.CommonRemoteServiceAsync;
import cc.alcina.framework.gwt.client.util.AsyncCallbackStd;
import cc.alcina.framework.gwt.persistence.client.FromOfflineConflictResolver;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

/**
 * Handshake step: sends the transforms made offline (the stored requests no
 * server has persisted) to the server (persistOfflineTransforms). Success
 * marks them persisted; a failure goes to the registered
 * FromOfflineConflictResolver. With nothing to send the step is done at once.
 */
public class UploadOfflineTransformsPlayer extends Player<HandshakeState>
		implements AsyncCallback<Void> {
	public static final HandshakeState OFFLINE_TRANSFORMS_UPLOADED = HandshakeState.OFFLINE_TRANSFORMS_UPLOADED;

	protected List<DeltaApplicationRecord> uncommitted = new ArrayList<>();

	public UploadOfflineTransformsPlayer() {
		super(OFFLINE_TRANSFORMS_UPLOADED);
		addRequires(HandshakeState.SERVICES_INITIALISED);
	}

	@Override
	public void onFailure(Throwable caught) {
		Registry.impl(FromOfflineConflictResolver.class).resolve(uncommitted,
				caught, LocalTransformPersistence.get(), new AsyncCallback<Void>() {
					@Override
					public void onFailure(Throwable caught) {
						consort.onFailure(caught);
					}

					@Override
					public void onSuccess(Void result) {
						wasPlayed();
					}
				});
	}

	@Override
	public void onSuccess(Void result) {
		LocalTransformPersistence.get().transformPersisted(uncommitted,
				new AsyncCallback<Void>() {
					@Override
					public void onFailure(Throwable caught) {
						consort.onFailure(caught);
					}

					@Override
					public void onSuccess(Void result) {
						wasPlayed();
					}
				});
	}

	@Override
	public void run() {
		uncommitted = new ArrayList<>();
		LocalTransformPersistence persistence = LocalTransformPersistence.get();
		if (persistence != null) {
			persistence.getUncommitted(
					new AsyncCallbackStd<Iterator<DeltaApplicationRecord>>() {
						@Override
						public void onSuccess(
								Iterator<DeltaApplicationRecord> result) {
							result.forEachRemaining(uncommitted::add);
						}
					});
		}
		if (uncommitted.isEmpty()) {
			wasPlayed();
			return;
		}
		Registry.impl(CommonRemoteServiceAsync.class)
				.persistOfflineTransforms(uncommitted, this);
	}
}
