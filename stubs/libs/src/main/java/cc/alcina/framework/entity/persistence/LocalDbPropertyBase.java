// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * A key/value setting stored in the application database (the subclass maps id and table).
 */
@MappedSuperclass
public abstract class LocalDbPropertyBase extends Entity<LocalDbPropertyBase> {
	private static final long serialVersionUID = 1L;

	protected long id;

	protected String propertyKey;

	protected String propertyValue;

	@Override
	@Transient
	public long getId() {
		return this.id;
	}

	public String getPropertyKey() {
		return this.propertyKey;
	}

	public String getPropertyValue() {
		return this.propertyValue;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
}
