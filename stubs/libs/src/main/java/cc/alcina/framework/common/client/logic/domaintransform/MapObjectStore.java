// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.spi.ObjectStore;

/**
 * ObjectStore held in maps: per entity class, the objects (in registration
 * order) and indexes by id and by local id. Thread safe (synchronized).
 */
public class MapObjectStore implements ObjectStore {
	private final Map<Class, ClassStore> stores = new LinkedHashMap<>();

	@Override
	public synchronized void changeMapping(Entity entity, long oldId,
			long oldLocalId) {
		ClassStore store = stores.get(entity.entityClass());
		if (store == null) {
			return;
		}
		if (oldId != 0 && store.byId.get(oldId) == entity) {
			store.byId.remove(oldId);
		}
		if (oldLocalId != 0 && store.byLocalId.get(oldLocalId) == entity) {
			store.byLocalId.remove(oldLocalId);
		}
		store.index(entity);
	}

	@Override
	public synchronized void clear() {
		stores.clear();
	}

	@Override
	public synchronized boolean contains(Entity entity) {
		ClassStore store = stores.get(entity.entityClass());
		return store != null && store.objects.contains(entity);
	}

	@Override
	public synchronized void deregister(Entity entity) {
		ClassStore store = stores.get(entity.entityClass());
		if (store == null) {
			return;
		}
		store.objects.remove(entity);
		if (entity.getId() != 0) {
			store.byId.remove(entity.getId());
		}
		if (entity.getLocalId() != 0) {
			store.byLocalId.remove(entity.getLocalId());
		}
	}

	/**
	 * A copy of the objects of the class and of its subclasses.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T> Collection<T> getCollection(Class<T> clazz) {
		List<T> result = new ArrayList<>();
		for (Map.Entry<Class, ClassStore> entry : stores.entrySet()) {
			if (clazz.isAssignableFrom(entry.getKey())) {
				result.addAll((Collection<T>) entry.getValue().objects);
			}
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T extends Entity> T getObject(Class<? extends T> clazz,
			long id, long localId) {
		if (clazz == null) {
			return null;
		}
		for (Map.Entry<Class, ClassStore> entry : stores.entrySet()) {
			if (!clazz.isAssignableFrom(entry.getKey())) {
				continue;
			}
			ClassStore store = entry.getValue();
			Entity found = null;
			if (id != 0) {
				found = store.byId.get(id);
			}
			if (found == null && localId != 0) {
				found = store.byLocalId.get(localId);
			}
			if (found != null) {
				return (T) found;
			}
		}
		return null;
	}

	public synchronized Set<Class> getRegisteredClasses() {
		return Collections.unmodifiableSet(new LinkedHashSet<>(stores.keySet()));
	}

	@Override
	public synchronized void mapObject(Entity entity) {
		ClassStore store = stores.computeIfAbsent(entity.entityClass(),
				c -> new ClassStore());
		store.objects.add(entity);
		store.index(entity);
	}

	static class ClassStore {
		final Set<Entity> objects = new LinkedHashSet<>();

		final Map<Long, Entity> byId = new LinkedHashMap<>();

		final Map<Long, Entity> byLocalId = new LinkedHashMap<>();

		void index(Entity entity) {
			if (entity.getId() != 0) {
				byId.put(entity.getId(), entity);
			}
			if (entity.getLocalId() != 0) {
				byLocalId.put(entity.getLocalId(), entity);
			}
		}
	}
}
