// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.entity;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.logic.domain.UserPropertyPersistable;

/**
 * Application-wide settings, persisted as a user property through its
 * UserPropertyPersistable.Support (set after loading).
 */
public class GeneralProperties extends Bindable
		implements UserPropertyPersistable {
	private static final long serialVersionUID = 1L;

	private transient UserPropertyPersistable.Support userPropertySupport;

	/**
	 * Null until set; once set, changes of this bean are written to the user
	 * property (the listener is added on read).
	 */
	@Override
	public UserPropertyPersistable.Support getUserPropertySupport() {
		if (userPropertySupport != null) {
			userPropertySupport.ensureListeners();
		}
		return this.userPropertySupport;
	}

	@Override
	public void setUserPropertySupport(
			UserPropertyPersistable.Support userPropertySupport) {
		this.userPropertySupport = userPropertySupport;
	}
}
