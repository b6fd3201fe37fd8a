// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.domain.DomainTransformPropagation;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.CollectionModification.CollectionModificationEvent;
import cc.alcina.framework.common.client.logic.domaintransform.CollectionModification.CollectionModificationListener;
import cc.alcina.framework.common.client.logic.domaintransform.CollectionModification.CollectionModificationSource;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformException.DomainTransformExceptionType;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.ObjectStore;
import cc.alcina.framework.common.client.logic.reflection.Association;

/**
 * Keeps the in-memory domain (an ObjectStore of entities) and records every
 * change to it as a DomainTransformEvent:
 * <ul>
 * <li>objects made with createDomainObject are given a local id, stored, and
 * recorded as CREATE_OBJECT; deleteObject records DELETE_OBJECT;
 * <li>the TransformManager listens to the property changes of every stored
 * object and records each as CHANGE_PROPERTY_SIMPLE_VALUE (with the value's
 * text form), CHANGE_PROPERTY_REF / NULL_PROPERTY_REF (for references to
 * entities) or ADD_REF_TO_COLLECTION / REMOVE_REF_FROM_COLLECTION (for
 * collections of entities);
 * <li>each recorded event is handed to the registered
 * DomainTransformListeners (commit type TO_LOCAL_BEAN); setTransformCommitType
 * hands it on again at a later stage (e.g. TO_STORAGE).
 * </ul>
 * Reference properties marked with @Association keep the other side (a
 * collection or a single reference) in step. Recorded or stored events can be
 * applied again with replayRemoteEvents.
 */
public class TransformManager
		implements PropertyChangeListener, CollectionModificationSource {
	private static volatile TransformManager instance;

	private static final Map<Class, Map<String, PropertyDescriptor>> descriptors = new ConcurrentHashMap<>();

	public static TransformManager get() {
		if (instance == null) {
			synchronized (TransformManager.class) {
				if (instance == null) {
					instance = new TransformManager();
				}
			}
		}
		return instance;
	}

	public static boolean has() {
		return instance != null;
	}

	/**
	 * Makes the given manager the one get() returns.
	 */
	public static void register(TransformManager transformManager) {
		instance = transformManager;
	}

	private ObjectStore objectStore = new MapObjectStore();

	private final List<DomainTransformListener> transformListeners = new CopyOnWriteArrayList<>();

	private final List<CollectionModificationListener> collectionModificationListeners = new CopyOnWriteArrayList<>();

	private final List<DomainTransformEvent> transforms = Collections
			.synchronizedList(new ArrayList<>());

	private final AtomicLong localIdCounter = new AtomicLong();

	private final AtomicLong eventIdCounter = new AtomicLong();

	private final AtomicLong transformCount = new AtomicLong();

	private volatile boolean ignorePropertyChanges;

	private volatile boolean ignoreUnrecognizedDomainClassException;

	private final ThreadLocal<Integer> associationDepth = ThreadLocal
			.withInitial(() -> 0);

	public TransformManager() {
	}

	@Override
	public void addCollectionModificationListener(
			CollectionModificationListener listener) {
		collectionModificationListeners.add(listener);
	}

	public void addDomainTransformListener(DomainTransformListener listener) {
		transformListeners.add(listener);
	}

	/**
	 * Moves each recorded event not yet passed on (commit type TO_LOCAL_BEAN)
	 * to TO_STORAGE, telling the listeners, and forgets the recorded events.
	 */
	public void commitToStorage() {
		List<DomainTransformEvent> pending = getTransforms();
		transforms.removeAll(pending);
		for (DomainTransformEvent evt : pending) {
			if (evt.getCommitType() == CommitType.TO_LOCAL_BEAN) {
				try {
					setTransformCommitType(evt, CommitType.TO_STORAGE);
				} catch (DomainTransformException e) {
					throw new WrappedRuntimeException(e);
				}
			}
		}
	}

	/**
	 * Forgets the recorded events.
	 */
	public void clearTransforms() {
		transforms.clear();
	}

	/**
	 * Forgets all domain objects (and stops listening to them).
	 */
	public void clearUserObjects() {
		for (Entity entity : objectStore.getCollection(Entity.class)) {
			entity.removePropertyChangeListener(this);
		}
		objectStore.clear();
		fireCollectionModification(Entity.class, null);
	}

	/**
	 * Makes a new object of the class, gives it a local id, stores it and
	 * records (and hands on) its creation.
	 */
	public <T extends Entity> T createDomainObject(Class<T> clazz) {
		T entity = newInstance(clazz);
		entity.setLocalId(nextLocalIdCounter());
		registerDomainObject(entity);
		DomainTransformEvent evt = createEvent(entity, TransformType.CREATE_OBJECT);
		addTransform(evt);
		return entity;
	}

	/**
	 * Deletes the object: first the members of its @Association(cascadeDeletes)
	 * collections, then it is taken out of the other sides of its
	 * associations, its DELETE_OBJECT is recorded and handed on, and it is
	 * removed from the store.
	 */
	public void deleteObject(Entity entity) {
		if (entity == null) {
			return;
		}
		Entity registered = objectStore.getObject(entity.entityClass(),
				entity.getId(), entity.getLocalId());
		if (registered != null) {
			entity = registered;
		}
		for (PropertyDescriptor pd : properties(entity.entityClass())
				.values()) {
			Association association = association(pd);
			if (association == null) {
				continue;
			}
			Object value = read(entity, pd);
			if (association.cascadeDeletes()
					&& value instanceof Collection) {
				for (Object member : new ArrayList<>((Collection) value)) {
					if (member instanceof Entity && member != entity) {
						deleteObject((Entity) member);
					}
				}
			} else if (value instanceof Entity) {
				updateAssociation(entity, pd, association, value, null);
			}
		}
		DomainTransformEvent evt = createEvent(entity,
				TransformType.DELETE_OBJECT);
		addTransform(evt);
		deregisterDomainObject(entity);
	}

	/**
	 * Deletes the object (as deleteObject).
	 */
	public void delete(Entity entity) {
		deleteObject(entity);
	}

	/**
	 * Removes the object from the store without recording anything.
	 */
	public void deregisterDomainObject(Entity entity) {
		entity.removePropertyChangeListener(this);
		objectStore.deregister(entity);
		fireCollectionModification(entity.entityClass(), entity);
	}

	/**
	 * Hands the event to each DomainTransformListener, in registration order.
	 */
	public void fireDomainTransform(DomainTransformEvent evt)
			throws DomainTransformException {
		for (DomainTransformListener listener : transformListeners) {
			listener.domainTransform(evt);
		}
	}

	public <T> Collection<T> getCollection(Class<T> clazz) {
		return objectStore.getCollection(clazz);
	}

	/**
	 * The local id of the object in this client instance's numbering.
	 */
	public long getLocalIdForClientInstance(Entity entity) {
		return entity == null ? 0 : entity.getLocalId();
	}

	public <T extends Entity> T getObject(Class<? extends T> clazz, long id,
			long localId) {
		return objectStore.getObject(clazz, id, localId);
	}

	/**
	 * The object the event is about: its source, or else the stored object
	 * with its class and ids.
	 */
	public <T extends Entity> T getObject(DomainTransformEvent evt) {
		if (evt.getSource() != null) {
			return (T) evt.getSource();
		}
		Class clazz = evt.getObjectClass();
		if (clazz == null) {
			return null;
		}
		return (T) objectStore.getObject(clazz, evt.getObjectId(),
				evt.getObjectLocalId());
	}

	public ObjectStore getObjectStore() {
		return this.objectStore;
	}

	/**
	 * How many events this manager has recorded or applied.
	 */
	public long getTransformCount() {
		return transformCount.get();
	}

	/**
	 * The events recorded since the last clearTransforms (a copy).
	 */
	public List<DomainTransformEvent> getTransforms() {
		synchronized (transforms) {
			return new ArrayList<>(transforms);
		}
	}

	public boolean isIgnorePropertyChanges() {
		return this.ignorePropertyChanges;
	}

	public boolean isIgnoreUnrecognizedDomainClassException() {
		return this.ignoreUnrecognizedDomainClassException;
	}

	public long nextLocalIdCounter() {
		return localIdCounter.incrementAndGet();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (!(evt.getSource() instanceof Entity)
				|| evt.getPropertyName() == null) {
			return;
		}
		Entity source = (Entity) evt.getSource();
		PropertyDescriptor pd = properties(source.entityClass())
				.get(evt.getPropertyName());
		Object oldValue = evt.getOldValue();
		Object newValue = evt.getNewValue();
		Association association = pd == null ? null : association(pd);
		if (association != null && associationDepth.get() < 2
				&& (oldValue instanceof Entity || newValue instanceof Entity)) {
			updateAssociation(source, pd, association, oldValue, newValue);
		}
		if (ignorePropertyChanges || !propagates(source, pd)) {
			return;
		}
		Class type = pd == null ? null : pd.getPropertyType();
		if (newValue instanceof Collection || oldValue instanceof Collection
				|| (type != null && Collection.class.isAssignableFrom(type))) {
			recordCollectionChange(source, evt.getPropertyName(),
					(Collection) oldValue, (Collection) newValue);
			return;
		}
		DomainTransformEvent dte = createEvent(source, null);
		dte.setPropertyName(evt.getPropertyName());
		dte.setOldValue(oldValue);
		dte.setNewValue(newValue);
		if (newValue instanceof Entity) {
			Entity ref = (Entity) newValue;
			dte.setTransformType(TransformType.CHANGE_PROPERTY_REF);
			dte.setValueClass(ref.entityClass());
			dte.setValueId(ref.getId());
			dte.setValueLocalId(ref.getLocalId());
		} else if (newValue == null && (oldValue instanceof Entity
				|| (type != null && Entity.class.isAssignableFrom(type)))) {
			dte.setTransformType(TransformType.NULL_PROPERTY_REF);
			dte.setValueClass(type != null ? type : oldValue.getClass());
		} else {
			dte.setTransformType(TransformType.CHANGE_PROPERTY_SIMPLE_VALUE);
			dte.setValueClass(newValue != null ? newValue.getClass() : type);
		}
		addTransform(dte);
	}

	/**
	 * Puts the object into the store (objects it refers to are not followed)
	 * and listens to its property changes. Nothing is recorded.
	 */
	public void registerDomainObject(Entity entity) {
		if (entity == null) {
			return;
		}
		if (!objectStore.contains(entity)) {
			objectStore.mapObject(entity);
			entity.addPropertyChangeListener(this);
			bumpLocalIdCounter(entity.getLocalId());
			fireCollectionModification(entity.entityClass(), entity);
		}
	}

	/**
	 * Registers each entity in the collection, and those of collections in
	 * it (other objects are skipped).
	 */
	public void registerDomainObjects(Collection<?> objects) {
		for (Object object : objects) {
			if (object instanceof Entity) {
				registerDomainObject((Entity) object);
			} else if (object instanceof Collection) {
				// a holder lists its collections of entities
				registerDomainObjects((Collection<?>) object);
			}
		}
	}

	/**
	 * Registers the holder's domain objects and the entities they reach
	 * through their properties (those with a getter and a setter), so that
	 * loaded objects are found by their ids as created ones are.
	 */
	public void registerDomainObjectsInHolder(DomainModelHolder holder) {
		Set<Entity> reached = Collections.newSetFromMap(new IdentityHashMap<>());
		Deque<Object> pending = new LinkedList<>(holder.registerableDomainObjects());
		while (!pending.isEmpty()) {
			Object object = pending.pop();
			if (object instanceof Collection) {
				pending.addAll((Collection<?>) object);
			} else if (object instanceof Entity && reached.add((Entity) object)) {
				registerDomainObject((Entity) object);
				for (PropertyDescriptor pd : properties(object.getClass()).values()) {
					if (pd.getWriteMethod() != null) {
						Object value = read(object, pd);
						if (value instanceof Entity || value instanceof Collection) {
							pending.push(value);
						}
					}
				}
			}
		}
	}

	/**
	 * Registers the holder's domain objects, then tells the callback (in
	 * this JVM client the work is done before the call returns).
	 */
	public void registerDomainObjectsInHolderAsync(DomainModelHolder holder,
			AsyncCallback callback) {
		try {
			registerDomainObjectsInHolder(holder);
		} catch (RuntimeException e) {
			callback.onFailure(e);
			return;
		}
		callback.onSuccess(null);
	}

	@Override
	public void removeCollectionModificationListener(
			CollectionModificationListener listener) {
		collectionModificationListeners.remove(listener);
	}

	public void removeDomainTransformListener(
			DomainTransformListener listener) {
		transformListeners.remove(listener);
	}

	/**
	 * Applies the events (made elsewhere, or earlier and stored) to the
	 * domain, in order. With fireTransforms they are also recorded and handed
	 * to the listeners, as changes made here would be. An event that cannot
	 * be applied stops the replay with a WrappedRuntimeException (holding the
	 * DomainTransformException) - except events for unknown classes when
	 * setIgnoreUnrecognizedDomainClassException(true) was called.
	 */
	public void replayRemoteEvents(Collection<DomainTransformEvent> events,
			boolean fireTransforms) {
		boolean wasIgnoring = ignorePropertyChanges;
		ignorePropertyChanges = true;
		try {
			for (DomainTransformEvent evt : events) {
				try {
					apply(evt);
				} catch (DomainTransformException e) {
					throw new WrappedRuntimeException(e);
				}
				transformCount.incrementAndGet();
				if (fireTransforms) {
					ignorePropertyChanges = wasIgnoring;
					try {
						evt.setCommitType(CommitType.TO_LOCAL_BEAN);
						transforms.add(evt);
						fireDomainTransform(evt);
					} catch (DomainTransformException e) {
						throw new WrappedRuntimeException(e);
					} finally {
						ignorePropertyChanges = true;
					}
				}
			}
		} finally {
			ignorePropertyChanges = wasIgnoring;
		}
	}

	/**
	 * Applies one event to the domain (no event is recorded for it).
	 */
	public void apply(DomainTransformEvent evt)
			throws DomainTransformException {
		Class<? extends Entity> clazz = evt.getObjectClass();
		if (clazz == null || !Entity.class.isAssignableFrom(clazz)) {
			if (ignoreUnrecognizedDomainClassException) {
				return;
			}
			throw new DomainTransformException(evt,
					DomainTransformExceptionType.UNRECOGNIZED_DOMAIN_CLASS);
		}
		Entity entity = objectStore.getObject(clazz, evt.getObjectId(),
				evt.getObjectLocalId());
		if (evt.getTransformType() == TransformType.CREATE_OBJECT) {
			if (entity == null) {
				entity = newInstance(clazz);
				entity.setId(evt.getObjectId());
				entity.setLocalId(evt.getObjectLocalId());
				registerDomainObject(entity);
			}
			evt.setSource(entity);
			return;
		}
		if (entity == null) {
			throw new DomainTransformException(evt,
					DomainTransformExceptionType.SOURCE_ENTITY_NOT_FOUND);
		}
		evt.setSource(entity);
		if (evt.getTransformType() == TransformType.DELETE_OBJECT) {
			deregisterDomainObject(entity);
			return;
		}
		PropertyDescriptor pd = properties(clazz).get(evt.getPropertyName());
		if (pd == null) {
			throw new DomainTransformException(evt,
					DomainTransformExceptionType.INVALID_PROPERTY);
		}
		switch (evt.getTransformType()) {
		case CHANGE_PROPERTY_SIMPLE_VALUE:
			write(entity, pd, evt.provideNewValue());
			break;
		case NULL_PROPERTY_REF:
			write(entity, pd, null);
			break;
		case CHANGE_PROPERTY_REF:
			write(entity, pd, findValue(evt));
			break;
		case ADD_REF_TO_COLLECTION:
		case REMOVE_REF_FROM_COLLECTION: {
			Entity value = findValue(evt);
			Collection collection = (Collection) read(entity, pd);
			if (collection == null) {
				collection = new LiSet<>();
				write(entity, pd, collection);
			}
			if (evt.getTransformType() == TransformType.ADD_REF_TO_COLLECTION) {
				collection.add(value);
			} else {
				collection.remove(value);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * While true, property changes of stored objects are not recorded
	 * (associations are still kept in step).
	 */
	public void setIgnorePropertyChanges(boolean ignorePropertyChanges) {
		this.ignorePropertyChanges = ignorePropertyChanges;
	}

	public void setIgnoreUnrecognizedDomainClassException(
			boolean ignoreUnrecognizedDomainClassException) {
		this.ignoreUnrecognizedDomainClassException = ignoreUnrecognizedDomainClassException;
	}

	public void setObjectStore(ObjectStore objectStore) {
		this.objectStore = objectStore;
	}

	/**
	 * Moves the event to the next stage (e.g. TO_STORAGE when it is queued
	 * for storage) and hands it to the listeners again.
	 */
	public void setTransformCommitType(DomainTransformEvent evt,
			CommitType commitType) throws DomainTransformException {
		evt.setCommitType(commitType);
		fireDomainTransform(evt);
	}

	/**
	 * Gives the stored object its persistent id (once storage assigned one).
	 */
	public void setPersistentId(Entity entity, long id) {
		long oldId = entity.getId();
		boolean wasIgnoring = ignorePropertyChanges;
		ignorePropertyChanges = true;
		try {
			entity.setId(id);
		} finally {
			ignorePropertyChanges = wasIgnoring;
		}
		objectStore.changeMapping(entity, oldId, entity.getLocalId());
	}

	protected void addTransform(DomainTransformEvent evt) {
		evt.setCommitType(CommitType.TO_LOCAL_BEAN);
		transforms.add(evt);
		transformCount.incrementAndGet();
		try {
			fireDomainTransform(evt);
		} catch (DomainTransformException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	protected DomainTransformEvent createEvent(Entity source,
			TransformType type) {
		DomainTransformEvent evt = new DomainTransformEvent();
		evt.setSource(source);
		evt.setTransformType(type);
		evt.setUtcDate(new Date());
		evt.setEventId(eventIdCounter.incrementAndGet());
		return evt;
	}

	protected void fireCollectionModification(Class clazz, Object object) {
		if (collectionModificationListeners.isEmpty()) {
			return;
		}
		CollectionModificationEvent event = new CollectionModificationEvent(
				this, clazz, object);
		for (CollectionModificationListener listener : collectionModificationListeners) {
			listener.collectionModification(event);
		}
	}

	protected <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new WrappedRuntimeException(
					"Cannot create a " + clazz.getName(), e);
		}
	}

	private Association association(PropertyDescriptor pd) {
		Method method = pd.getReadMethod();
		return method == null ? null : method.getAnnotation(Association.class);
	}

	private void bumpLocalIdCounter(long localId) {
		localIdCounter.accumulateAndGet(localId, Math::max);
	}

	private Entity findValue(DomainTransformEvent evt)
			throws DomainTransformException {
		Object inMemory = evt.getNewValue();
		if (inMemory instanceof Entity) {
			Entity registered = objectStore.getObject(
					((Entity) inMemory).entityClass(),
					((Entity) inMemory).getId(),
					((Entity) inMemory).getLocalId());
			return registered != null ? registered : (Entity) inMemory;
		}
		Class valueClass = evt.getValueClass();
		Entity value = valueClass == null ? null
				: objectStore.getObject(valueClass, evt.getValueId(),
						evt.getValueLocalId());
		if (value == null) {
			throw new DomainTransformException(evt,
					DomainTransformExceptionType.TARGET_ENTITY_NOT_FOUND);
		}
		return value;
	}

	private Map<String, PropertyDescriptor> properties(Class clazz) {
		return descriptors.computeIfAbsent(clazz, c -> {
			Map<String, PropertyDescriptor> map = new LinkedHashMap<>();
			try {
				BeanInfo info = Introspector.getBeanInfo(c);
				for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
					map.put(pd.getName(), pd);
				}
			} catch (IntrospectionException e) {
				throw new WrappedRuntimeException(e);
			}
			return map;
		});
	}

	/**
	 * False for properties and classes marked
	 * DomainTransformPropagation(NONE).
	 */
	private boolean propagates(Entity source, PropertyDescriptor pd) {
		Class<?> sourceClass = source.entityClass();
		DomainTransformPropagation classPropagation = sourceClass
				.getAnnotation(DomainTransformPropagation.class);
		if (classPropagation != null && classPropagation
				.value() == DomainTransformPropagation.PropagationType.NONE) {
			return false;
		}
		if (pd != null && pd.getReadMethod() != null) {
			DomainTransformPropagation propertyPropagation = pd.getReadMethod()
					.getAnnotation(DomainTransformPropagation.class);
			if (propertyPropagation != null && propertyPropagation
					.value() == DomainTransformPropagation.PropagationType.NONE) {
				return false;
			}
		}
		return true;
	}

	private Object read(Object bean, PropertyDescriptor pd) {
		if (pd.getReadMethod() == null) {
			return null;
		}
		try {
			return pd.getReadMethod().invoke(bean);
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	private void recordCollectionChange(Entity source, String propertyName,
			Collection oldValue, Collection newValue) {
		Set oldMembers = oldValue == null ? Collections.emptySet()
				: new LinkedHashSet(oldValue);
		Set newMembers = newValue == null ? Collections.emptySet()
				: new LinkedHashSet(newValue);
		for (Object member : oldMembers) {
			if (member instanceof Entity && !newMembers.contains(member)) {
				recordCollectionMember(source, propertyName, (Entity) member,
						TransformType.REMOVE_REF_FROM_COLLECTION);
			}
		}
		for (Object member : newMembers) {
			if (member instanceof Entity && !oldMembers.contains(member)) {
				recordCollectionMember(source, propertyName, (Entity) member,
						TransformType.ADD_REF_TO_COLLECTION);
			}
		}
	}

	private void recordCollectionMember(Entity source, String propertyName,
			Entity member, TransformType type) {
		DomainTransformEvent dte = createEvent(source, type);
		dte.setPropertyName(propertyName);
		dte.setNewValue(member);
		dte.setValueClass(member.entityClass());
		dte.setValueId(member.getId());
		dte.setValueLocalId(member.getLocalId());
		addTransform(dte);
	}

	/**
	 * Keeps the other side of an association in step with a changed
	 * reference: the source leaves the old value's side and joins the new
	 * value's (a collection is changed in place, a single reference through
	 * its setter).
	 */
	private void updateAssociation(Entity source, PropertyDescriptor pd,
			Association association, Object oldValue, Object newValue) {
		associationDepth.set(associationDepth.get() + 1);
		try {
			if (oldValue instanceof Entity && !Objects.equals(oldValue, newValue)) {
				updateOtherSide((Entity) oldValue, association, source, false);
			}
			if (newValue instanceof Entity) {
				updateOtherSide((Entity) newValue, association, source, true);
			}
		} finally {
			associationDepth.set(associationDepth.get() - 1);
		}
	}

	private void updateOtherSide(Entity other, Association association,
			Entity source, boolean add) {
		PropertyDescriptor otherPd = properties(other.entityClass())
				.get(association.propertyName());
		if (otherPd == null || otherPd.getReadMethod() == null) {
			return;
		}
		if (Collection.class.isAssignableFrom(otherPd.getPropertyType())) {
			Collection collection = (Collection) read(other, otherPd);
			if (collection == null) {
				if (!add || otherPd.getWriteMethod() == null) {
					return;
				}
				collection = new LiSet<>();
				boolean wasIgnoring = ignorePropertyChanges;
				ignorePropertyChanges = true;
				try {
					write(other, otherPd, collection);
				} finally {
					ignorePropertyChanges = wasIgnoring;
				}
			}
			if (add) {
				collection.add(source);
			} else {
				collection.remove(source);
			}
		} else if (otherPd.getWriteMethod() != null) {
			Object current = read(other, otherPd);
			if (add && current != source) {
				write(other, otherPd, source);
			} else if (!add && current == source) {
				write(other, otherPd, null);
			}
		}
	}

	private void write(Object bean, PropertyDescriptor pd, Object value) {
		Method method = pd.getWriteMethod();
		if (method == null) {
			throw new WrappedRuntimeException(
					"No setter for " + pd.getName() + " in " + bean.getClass().getName());
		}
		try {
			Class type = pd.getPropertyType();
			if (value == null && type.isPrimitive()) {
				return;
			}
			method.invoke(bean, value);
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}
}
