// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.actions;

/**
 * An action performed where it is invoked (e.g. a report requested in the
 * client), carrying a parameter object.
 */
public abstract class LocalActionWithParameters<T> extends PermissibleAction {
	private T parameters;

	public T getParameters() {
		return this.parameters;
	}

	public void setParameters(T parameters) {
		this.parameters = parameters;
	}
}
