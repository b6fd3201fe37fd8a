// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.consort;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * A player of a consort of this package: the same engine as
 * cc.alcina.framework.common.client.state.Player (see there).
 */
public abstract class Player<D>
		extends cc.alcina.framework.common.client.state.Player<D> {
	public Player() {
	}

	public Player(D provides) {
		super(provides);
	}

	@Override
	public Consort<D> getConsort() {
		return (Consort<D>) super.getConsort();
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
