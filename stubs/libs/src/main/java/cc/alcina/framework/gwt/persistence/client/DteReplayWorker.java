// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.persistence.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.google.gwt.core.client.Scheduler.RepeatingCommand;

import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

/**
 * Replays stored transforms into the TransformManager a slice at a time:
 * each execute() applies the next slice and returns true while events remain.
 */
public class DteReplayWorker implements RepeatingCommand {
	protected final Iterator<DomainTransformEvent> iterator;

	public DteReplayWorker(Collection<DomainTransformEvent> items) {
		this.iterator = new ArrayList<>(items).iterator();
	}

	@Override
	public boolean execute() {
		List<DomainTransformEvent> slice = new ArrayList<>();
		while (iterator.hasNext() && slice.size() < 100) {
			slice.add(iterator.next());
		}
		TransformManager.get().replayRemoteEvents(slice, false);
		return iterator.hasNext();
	}
}
