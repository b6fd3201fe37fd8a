// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.RepeatingCommandWithPostCompletionCallback;
import cc.alcina.framework.common.client.logic.domaintransform.DomainModelDelta;
import cc.alcina.framework.common.client.logic.domaintransform.DomainModelHolder;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.IntPair;
import cc.alcina.framework.common.client.util.Topic;
import cc.alcina.framework.gwt.persistence.client.DteReplayWorker;

/**
 * Handshake step that puts the loaded objects into the client's domain: the
 * domain model holders of the deltas are registered (their objects and
 * current user), maybeRegisterDomainModelHolder is asked (an app may register
 * a holder of its own when none came), then each delta's transforms are
 * replayed in order (replayTransforms: incrementally on the Scheduler, this
 * player being told when each delta is done). A failure of a replay reaches
 * OBJECTS_FATAL_DESERIALIZATION_EXCEPTION. Progress is published on
 * topicDeltaProgress.
 */
public class UnwrapAndRegisterObjectsPlayer extends Player<HandshakeState>
		implements AsyncCallback {
	/**
	 * Progress of the replay: deltas done (i1) of all deltas (i2).
	 */
	public static final Topic<IntPair> topicDeltaProgress = Topic.create();

	protected DomainModelDelta currentDelta;

	protected RepeatingCommandWithPostCompletionCallback replayer;

	private Iterator<DomainModelDelta> deltaIterator;

	private boolean holderRegistered;

	private int deltaCount;

	private int deltasDone;

	public UnwrapAndRegisterObjectsPlayer() {
		addRequires(HandshakeState.OBJECT_DATA_LOADED);
		addProvides(HandshakeState.OBJECTS_UNWRAPPED_AND_REGISTERED,
				HandshakeState.OBJECTS_FATAL_DESERIALIZATION_EXCEPTION);
	}

	@Override
	public void onFailure(Throwable caught) {
		wasPlayed(HandshakeState.OBJECTS_FATAL_DESERIALIZATION_EXCEPTION);
	}

	@Override
	public void onSuccess(Object result) {
		replayNext();
	}

	@Override
	public void run() {
		holderRegistered = false;
		List<DomainModelDelta> deltas = new ArrayList<>(
				HandshakeConsortModel.get().getDeltas());
		try {
			for (DomainModelDelta delta : deltas) {
				if (delta.getDomainModelHolder() != null) {
					registerDomainModelHolder(delta.getDomainModelHolder());
				}
			}
			maybeRegisterDomainModelHolder();
		} catch (RuntimeException e) {
			consort.onFailure(e);
			return;
		}
		deltaIterator = deltas.iterator();
		deltaCount = deltas.size();
		deltasDone = -1;
		replayNext();
	}

	/**
	 * Whether a domain model holder has been registered.
	 */
	protected boolean maybeRegisterDomainModelHolder() {
		return holderRegistered;
	}

	/**
	 * Registers the holder's objects, makes it the app's current holder and its user the current
	 * user.
	 */
	protected void registerDomainModelHolder(DomainModelHolder holder) {
		TransformManager.get().registerDomainObjectsInHolder(holder);
		holder.registerSelfAsProvider();
		if (holder.getCurrentUser() != null) {
			PermissionsManager.get().setUser(holder.getCurrentUser());
		}
		holderRegistered = true;
	}

	/**
	 * Replays the current delta's transforms; this player is told when done.
	 */
	protected void replayTransforms() {
		replayer = new RepeatingCommandWithPostCompletionCallback(this,
				new DteReplayWorker(currentDelta.getReplayEvents()));
		Registry.impl(Scheduler.class).scheduleIncremental(replayer);
	}

	private void replayNext() {
		deltasDone++;
		topicDeltaProgress.publish(new IntPair(deltasDone, deltaCount));
		if (deltaIterator.hasNext()) {
			currentDelta = deltaIterator.next();
			replayTransforms();
		} else {
			currentDelta = null;
			wasPlayed(HandshakeState.OBJECTS_UNWRAPPED_AND_REGISTERED);
		}
	}
}
