// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.entity;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Date;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

/**
 * JPA entity listener keeping version data of stored entities: on first
 * storing, an unset creationDate is set; on every store, lastModificationDate
 * is set to now (for entities with those Date properties).
 */
public class VersioningEntityListener {
	@PrePersist
	public void prePersist(Object entity) {
		Date now = new Date();
		if (read(entity, "creationDate") == null) {
			write(entity, "creationDate", now);
		}
		write(entity, "lastModificationDate", now);
	}

	@PreUpdate
	public void preUpdate(Object entity) {
		write(entity, "lastModificationDate", new Date());
	}

	private PropertyDescriptor descriptor(Object entity, String name) {
		try {
			for (PropertyDescriptor pd : Introspector
					.getBeanInfo(entity.getClass()).getPropertyDescriptors()) {
				if (pd.getName().equals(name)
						&& Date.class.isAssignableFrom(pd.getPropertyType())) {
					return pd;
				}
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Object read(Object entity, String name) {
		PropertyDescriptor pd = descriptor(entity, name);
		if (pd == null || pd.getReadMethod() == null) {
			return null;
		}
		try {
			return pd.getReadMethod().invoke(entity);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void write(Object entity, String name, Date value) {
		PropertyDescriptor pd = descriptor(entity, name);
		if (pd == null || pd.getWriteMethod() == null) {
			return;
		}
		try {
			pd.getWriteMethod().invoke(entity, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
