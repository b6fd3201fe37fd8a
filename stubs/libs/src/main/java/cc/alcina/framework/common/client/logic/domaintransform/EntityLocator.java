// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import java.io.Serializable;
import java.util.Objects;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * Names an entity by class, id and local id. Two locators are equal if the
 * classes match and the ids match (or, without ids, the local ids).
 */
public class EntityLocator implements Serializable {
	private static final long serialVersionUID = 1L;

	private Class<? extends Entity> clazz;

	private long id;

	private long localId;

	public EntityLocator() {
	}

	public EntityLocator(Class<? extends Entity> clazz, long id, long localId) {
		this.clazz = clazz;
		this.id = id;
		this.localId = localId;
	}

	public static EntityLocator instanceLocator(Entity entity) {
		return entity == null ? null
				: new EntityLocator(entity.entityClass(), entity.getId(),
						entity.getLocalId());
	}

	public static EntityLocator objectLocator(Entity entity) {
		return instanceLocator(entity);
	}

	/**
	 * The object the transform event applies to.
	 */
	public static EntityLocator objectLocator(DomainTransformEvent event) {
		return event == null ? null
				: new EntityLocator(event.getObjectClass(), event.getObjectId(),
						event.getObjectLocalId());
	}

	/**
	 * The object this names, from the current TransformManager's store.
	 */
	public <E extends Entity> E find() {
		return (E) TransformManager.get().getObjectStore().getObject(clazz, id,
				localId);
	}

	public Class<? extends Entity> getClazz() {
		return this.clazz;
	}

	public long getId() {
		return this.id;
	}

	public long getLocalId() {
		return this.localId;
	}

	public void setClazz(Class<? extends Entity> clazz) {
		this.clazz = clazz;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EntityLocator)) {
			return false;
		}
		EntityLocator other = (EntityLocator) obj;
		if (!Objects.equals(clazz, other.clazz)) {
			return false;
		}
		if (id != 0 || other.id != 0) {
			return id == other.id;
		}
		return localId == other.localId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(clazz, id != 0 ? id : localId);
	}

	@Override
	public String toString() {
		return (clazz == null ? "?" : clazz.getSimpleName()) + " - " + id + "/"
				+ localId;
	}
}
