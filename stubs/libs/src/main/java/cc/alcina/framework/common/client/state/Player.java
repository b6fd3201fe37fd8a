// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * One step of a Consort: it plays (run()) once the states it requires are
 * reached, and reaches states it provides by calling wasPlayed.
 */
public abstract class Player<D> {
	protected Consort<D> consort;

	private final List<D> requires = new ArrayList<>();

	private final List<D> provides = new ArrayList<>();

	int runGeneration = -1;

	boolean continueWithNoExit;

	boolean wasPlayedInRun;

	public Player() {
	}

	/**
	 * A player that provides the state.
	 */
	public Player(D provides) {
		if (provides != null) {
			addProvides(provides);
		}
	}

	public Player<D> addProvides(D... states) {
		provides.addAll(Arrays.asList(states));
		return this;
	}

	public Player<D> addRequires(D... states) {
		requires.addAll(Arrays.asList(states));
		return this;
	}

	/**
	 * An endpoint that signals goes on (the consort does not finish when it
	 * has played).
	 */
	public void continueWithNoExit() {
		this.continueWithNoExit = true;
	}

	public Consort<D> getConsort() {
		return this.consort;
	}

	public List<D> getProvides() {
		return Collections.unmodifiableList(provides);
	}

	public List<D> getRequires() {
		return Collections.unmodifiableList(requires);
	}

	/**
	 * Of the players ready to play at the same time, the one with the highest
	 * priority plays first (in the order added when equal).
	 */
	public int getPriority() {
		return 0;
	}

	/**
	 * True for players that end the consort.
	 */
	public boolean isEndpoint() {
		return false;
	}

	/**
	 * True for players that play only once, even when the consort starts
	 * over.
	 */
	public boolean isRemoveAfterPlay() {
		return false;
	}

	/**
	 * True for players that, when run() returns without their having called
	 * wasPlayed, have reached all their provided states (else none).
	 */
	protected boolean isProvidesAllWhenRunReturns() {
		return false;
	}

	/**
	 * True for players whose work is done when run() returns.
	 */
	protected boolean isPlayedWhenRunReturns() {
		return false;
	}

	public void onFailure(Throwable caught) {
		consort.onFailure(caught);
	}

	public abstract void run();

	public void setConsort(Consort<D> consort) {
		this.consort = consort;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	/**
	 * Played, reaching all the provided states.
	 */
	public void wasPlayed() {
		wasPlayedInRun = true;
		consort.wasPlayed(this, provides);
	}

	/**
	 * Played, reaching the one state (or none, for null).
	 */
	public void wasPlayed(D state) {
		wasPlayedInRun = true;
		consort.wasPlayed(this,
				state == null ? Collections.emptyList() : List.of(state));
	}

	void play() {
		run();
		if (isPlayedWhenRunReturns() && !wasPlayedInRun
				&& runGeneration == consortGeneration()
				&& consort.isRunning()) {
			// a runnable player has played when run() returns
			consort.wasPlayed(this, isProvidesAllWhenRunReturns() ? provides
					: Collections.emptyList());
		}
	}

	private int consortGeneration() {
		return consort.generation();
	}

	/**
	 * A player whose work is done when run() returns (it may reach states by
	 * calling wasPlayed in run()).
	 */
	public abstract static class RunnablePlayer<D> extends Player<D> {
		public RunnablePlayer() {
		}

		public RunnablePlayer(D provides) {
			super(provides);
		}

		@Override
		protected boolean isPlayedWhenRunReturns() {
			return true;
		}
	}

	/**
	 * A player that starts an asynchronous call with itself as the callback:
	 * success means played (all provided states), failure fails the consort.
	 */
	public abstract static class RunnableAsyncCallbackPlayer<C, D>
			extends Player<D> implements AsyncCallback<C> {
		public RunnableAsyncCallbackPlayer() {
		}

		public RunnableAsyncCallbackPlayer(D provides) {
			super(provides);
		}

		@Override
		public void onFailure(Throwable caught) {
			consort.onFailure(caught);
		}

		@Override
		public void onSuccess(C result) {
			wasPlayed();
		}
	}
}
