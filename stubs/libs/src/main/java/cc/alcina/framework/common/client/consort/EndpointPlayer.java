// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.consort;

/**
 * The last player of a path through a consort: it plays when the state it
 * requires is reached, and the consort finishes when it has played (unless
 * it called continueWithNoExit()). It plays once (isRemoveAfterPlay).
 */
public class EndpointPlayer<D> extends Player.RunnablePlayer<D> {
	public EndpointPlayer(D requiresState) {
		if (requiresState != null) {
			addRequires(requiresState);
		}
	}

	@Override
	public boolean isEndpoint() {
		return true;
	}

	@Override
	public boolean isRemoveAfterPlay() {
		return true;
	}

	@Override
	public void run() {
		wasPlayed();
	}
}
