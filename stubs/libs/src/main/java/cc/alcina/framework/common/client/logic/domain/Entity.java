// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domain;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import java.util.Comparator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

/**
 * A domain object. It has a persistent id (0 until the server or database
 * assigns one, mapped by the subclass) and a local id (given by the
 * TransformManager when the object is created in this process). Two
 * entities are equal if they have the same class and the same non-zero id,
 * or - while one of them has no id - the same non-zero local id.
 * Serialised as JSON (callers hand entities to a plain ObjectMapper), an
 * entity met again inside its own graph is written as its "@id" number.
 */
@MappedSuperclass
@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
public abstract class Entity<T extends Entity> extends Bindable
		implements HasId {
	private static final long serialVersionUID = 1L;

	private long localId;

	private transient int hash;

	@Transient
	public abstract long getId();

	public abstract void setId(long id);

	@Transient
	public long getLocalId() {
		return this.localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	/**
	 * The id if persistent, otherwise the local id.
	 */
	public long idOrLocalId() {
		return getId() != 0 ? getId() : getLocalId();
	}

	@SuppressWarnings("unchecked")
	public Class<T> entityClass() {
		Class<?> clazz = getClass();
		// a runtime subclass made by a persistence provider (lazy proxy)
		while (clazz.getName().contains("$HibernateProxy$")
				|| clazz.getName().contains("_$$_")) {
			clazz = clazz.getSuperclass();
		}
		return (Class<T>) clazz;
	}

	/**
	 * The object the domain (TransformManager object store) holds for this
	 * entity - this object if it is the registered one.
	 */
	@SuppressWarnings("unchecked")
	public T domainIdentity() {
		if (TransformManager.has()) {
			Entity registered = TransformManager.get().getObjectStore()
					.getObject(entityClass(), getId(), getLocalId());
			if (registered != null) {
				return (T) registered;
			}
		}
		return (T) this;
	}

	public DomainSupport domain() {
		return new DomainSupport();
	}

	/**
	 * Deletes this object through the domain (a DELETE_OBJECT transform).
	 */
	public void delete() {
		Domain.delete(this);
	}

	public EntityLocator toLocator() {
		return EntityLocator.instanceLocator(this);
	}

	public String toStringEntity() {
		return toLocator().toString();
	}

	@Override
	public String toString() {
		return toStringEntity();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Entity)) {
			return false;
		}
		Entity other = (Entity) obj;
		if (other.entityClass() != entityClass()) {
			return false;
		}
		if (getId() != 0 && other.getId() != 0) {
			return getId() == other.getId();
		}
		if (getLocalId() != 0 && other.getLocalId() != 0) {
			return getLocalId() == other.getLocalId();
		}
		return false;
	}

	/**
	 * Fixed from the first call on (an entity keeps its hash when it later
	 * receives its persistent id).
	 */
	@Override
	public int hashCode() {
		if (hash == 0) {
			if (getId() != 0) {
				hash = Long.hashCode(getId()) ^ entityClass().getName().hashCode();
			} else if (getLocalId() != 0) {
				hash = Long.hashCode(getLocalId())
						^ entityClass().getName().hashCode();
			} else {
				hash = System.identityHashCode(this);
			}
			if (hash == 0) {
				hash = 1;
			}
		}
		return hash;
	}

	/**
	 * Operations of this entity on the domain (the TransformManager's object
	 * store).
	 */
	public class DomainSupport {
		/**
		 * Puts the entity into the domain without recording a transform (for
		 * objects loaded from storage).
		 */
		public T register() {
			TransformManager.get().registerDomainObject(Entity.this);
			return (T) Entity.this;
		}

		public boolean wasPersisted() {
			return getId() != 0;
		}

		public boolean isRegistered() {
			return TransformManager.has() && TransformManager.get()
					.getObjectStore().contains(Entity.this);
		}

		public void delete() {
			Entity.this.delete();
		}
	}

	/**
	 * Orders by class name, then persistent id (persistent objects, lowest id
	 * first, before objects with only a local id), then local id.
	 */
	public static class EntityComparator implements Comparator<Entity> {
		public static final EntityComparator INSTANCE = new EntityComparator();

		public static final Comparator<Entity> REVERSED_INSTANCE = INSTANCE
				.reversed();

		@Override
		public int compare(Entity o1, Entity o2) {
			if (o1 == o2) {
				return 0;
			}
			if (o1 == null) {
				return -1;
			}
			if (o2 == null) {
				return 1;
			}
			int i = o1.entityClass().getName()
					.compareTo(o2.entityClass().getName());
			if (i != 0) {
				return i;
			}
			long id1 = o1.getId();
			long id2 = o2.getId();
			if (id1 != 0 && id2 == 0) {
				return -1;
			}
			if (id1 == 0 && id2 != 0) {
				return 1;
			}
			i = Long.compare(id1, id2);
			if (i != 0) {
				return i;
			}
			return Long.compare(o1.getLocalId(), o2.getLocalId());
		}
	}
}
