// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.permissions.IUser;

/**
 * The count of publications made (its data is declared by the
 * application's mapped subclass).
 */
@MappedSuperclass
public abstract class PublicationCounter extends Entity<PublicationCounter> {
	private static final long serialVersionUID = 1L;

	private long counter;

	/**
	 * The number of publications made so far (by the counter's user).
	 */
	public long getCounter() {
		return this.counter;
	}

	public void setCounter(long counter) {
		long old_counter = this.counter;
		this.counter = counter;
		propertyChangeSupport().firePropertyChange("counter", old_counter, counter);
	}

	@Transient
	public abstract IUser getUser();

	public abstract void setUser(IUser user);
}
