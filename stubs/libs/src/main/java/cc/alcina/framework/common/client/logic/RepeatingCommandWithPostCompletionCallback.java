// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic;

import com.google.gwt.core.client.Scheduler.RepeatingCommand;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Runs a repeating command and tells the callback when it is done: success
 * when the command returns false, failure (and no more runs) when it throws.
 */
public class RepeatingCommandWithPostCompletionCallback implements RepeatingCommand {
	private final AsyncCallback callback;

	private final RepeatingCommand command;

	public RepeatingCommandWithPostCompletionCallback(AsyncCallback callback,
			RepeatingCommand command) {
		this.callback = callback;
		this.command = command;
	}

	@Override
	public boolean execute() {
		boolean more;
		try {
			more = command.execute();
		} catch (Throwable t) {
			callback.onFailure(t);
			return false;
		}
		if (!more) {
			callback.onSuccess(null);
		}
		return more;
	}
}
