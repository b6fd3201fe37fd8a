// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.actions;

/**
 * A server-side action carrying a parameter object (usually edited in a form
 * before the action is sent). wasCalled() runs once the call has been made,
 * e.g. to drop large parameter data.
 */
public abstract class RemoteActionWithParameters<T> extends RemoteAction {
	private static final long serialVersionUID = 1L;

	private T parameters;

	public T getParameters() {
		return this.parameters;
	}

	public void setParameters(T parameters) {
		this.parameters = parameters;
	}

	public void wasCalled() {
	}
}
