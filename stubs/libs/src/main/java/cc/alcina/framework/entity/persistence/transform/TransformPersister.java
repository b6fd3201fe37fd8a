// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence.transform;

import java.beans.PropertyDescriptor;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.OneToMany;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.ClassRef;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequestException;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.persistence.CommonPersistenceBase;
import cc.alcina.framework.entity.transform.DomainTransformEventPersistent;
import cc.alcina.framework.entity.transform.DomainTransformLayerWrapper;
import cc.alcina.framework.entity.transform.DomainTransformRequestPersistent;
import cc.alcina.framework.entity.transform.ThreadlocalTransformManager;
import cc.alcina.framework.entity.transform.TransformPersistenceToken;
import cc.alcina.framework.entity.transform.policy.TransformPropagationPolicy;

/**
 * Persists a transform request with the token's EntityManager: applies each event to the
 * entities (create, delete, set a property, add to / remove from a collection; a member added
 * to a mapped collection gets the reference to the owner that is stored) and stores the
 * request and - where the TransformPropagationPolicy says so - an event record per event (with
 * stored ClassRefs for its object and value class, created when missing). While
 * it runs, the wrapper being filled is in LooseContext (CONTEXT_TRANSFORM_LAYER_WRAPPER).
 */
public class TransformPersister {
	public static final String CONTEXT_TRANSFORM_LAYER_WRAPPER = TransformPersister.class
			.getName() + ".CONTEXT_TRANSFORM_LAYER_WRAPPER";

	private final Map<String, Entity> createdByLocalId = new HashMap<>();

	public DomainTransformLayerWrapper persist(TransformPersistenceToken token)
			throws DomainTransformRequestException {
		DomainTransformLayerWrapper wrapper = new DomainTransformLayerWrapper();
		EntityManager em = token.getEntityManager();
		try {
			LooseContext.pushWithKey(CONTEXT_TRANSFORM_LAYER_WRAPPER, wrapper);
			LooseContext.setTrue(ThreadlocalTransformManager.CONTEXT_LOADING_FOR_TRANSFORM);
			DomainTransformRequestPersistent request = CommonPersistenceBase
					.persistentImplClass(DomainTransformRequestPersistent.class, em)
					.getDeclaredConstructor().newInstance();
			request.setClientInstance(token.getClientInstance());
			request.setRequestId(token.getRequestId());
			request.setChunkUuidString(token.getChunkUuid());
			em.persist(request);
			wrapper.persistentRequest = request;
			TransformPropagationPolicy policy = Registry.impl(TransformPropagationPolicy.class);
			Class<? extends DomainTransformEventPersistent> eventClass = CommonPersistenceBase
					.persistentImplClass(DomainTransformEventPersistent.class, em);
			Date commitDate = new Date();
			for (DomainTransformEvent event : token.getEvents()) {
				apply(event, em);
				if (!policy.shouldPersistEventRecord(event)) {
					continue;
				}
				DomainTransformEventPersistent persistent = eventClass.getDeclaredConstructor()
						.newInstance();
				persistent.wrap(event);
				persistent.setId(0);
				persistent.setObjectClassRef(ensureClassRef(event.getObjectClass(), em));
				persistent.setValueClassRef(ensureClassRef(event.getValueClass(), em));
				persistent.setUser(PermissionsManager.get().getUser());
				persistent.setServerCommitDate(commitDate);
				persistent.setDomainTransformRequestPersistent(request);
				request.getEvents().add(persistent);
				persistent.beforeTransformCommit(em);
				em.persist(persistent);
				wrapper.remoteEventsPersisted.add(persistent);
			}
			em.flush();
			return wrapper;
		} catch (DomainTransformRequestException e) {
			throw e;
		} catch (Exception e) {
			throw new DomainTransformRequestException(e);
		} finally {
			LooseContext.pop();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void apply(DomainTransformEvent event, EntityManager em) throws Exception {
		Class objectClass = event.getObjectClass();
		if (objectClass == null) {
			throw new DomainTransformRequestException(
					"Unknown object class: " + event.getObjectClassName());
		}
		switch (event.getTransformType()) {
		case CREATE_OBJECT: {
			Entity created = (Entity) objectClass.getDeclaredConstructor().newInstance();
			em.persist(created);
			createdByLocalId.put(key(objectClass, event.getObjectLocalId()), created);
			event.setObjectId(created.getId());
			return;
		}
		case DELETE_OBJECT:
			em.remove(object(em, objectClass, event.getObjectId(), event.getObjectLocalId()));
			return;
		default:
			break;
		}
		Entity object = object(em, objectClass, event.getObjectId(), event.getObjectLocalId());
		event.setObjectId(object.getId());
		PropertyDescriptor descriptor = new PropertyDescriptor(event.getPropertyName(),
				objectClass);
		switch (event.getTransformType()) {
		case CHANGE_PROPERTY_SIMPLE_VALUE:
			descriptor.getWriteMethod().invoke(object,
					DomainTransformEvent.fromStringValue(event.getNewStringValue(),
							descriptor.getPropertyType()));
			break;
		case CHANGE_PROPERTY_REF:
			descriptor.getWriteMethod().invoke(object, value(event, em));
			break;
		case NULL_PROPERTY_REF:
			descriptor.getWriteMethod().invoke(object, (Object) null);
			break;
		case ADD_REF_TO_COLLECTION: {
			Entity value = value(event, em);
			((Collection) descriptor.getReadMethod().invoke(object)).add(value);
			// the member of a mapped collection holds the reference that is stored
			OneToMany mapped = descriptor.getReadMethod().getAnnotation(OneToMany.class);
			if (mapped != null && !mapped.mappedBy().isEmpty()) {
				new PropertyDescriptor(mapped.mappedBy(), value.entityClass()).getWriteMethod()
						.invoke(value, object);
			}
			break;
		}
		case REMOVE_REF_FROM_COLLECTION:
			((Collection) descriptor.getReadMethod().invoke(object)).remove(value(event, em));
			break;
		default:
			break;
		}
	}

	/**
	 * The stored ClassRef of the class (null for none), created and added to the known ClassRefs
	 * if there is none yet (or the known one is not stored).
	 */
	private ClassRef ensureClassRef(Class<?> clazz, EntityManager em) throws Exception {
		if (clazz == null) {
			return null;
		}
		ClassRef classRef = ClassRef.forClass(clazz);
		// a known ref whose storing was rolled back is stored again
		if (classRef == null || classRef.getId() == 0 || em.find(CommonPersistenceBase
				.persistentImplClass(ClassRef.class, em), classRef.getId()) == null) {
			classRef = CommonPersistenceBase.persistentImplClass(ClassRef.class, em)
					.getDeclaredConstructor().newInstance();
			classRef.setRefClass(clazz);
			em.persist(classRef);
			ClassRef.add(classRef);
		}
		return classRef;
	}

	private String key(Class<?> clazz, long localId) {
		return clazz.getName() + ":" + localId;
	}

	private Entity object(EntityManager em, Class<?> clazz, long id, long localId)
			throws DomainTransformRequestException {
		Entity entity = id != 0 ? (Entity) em.find(clazz, id)
				: createdByLocalId.get(key(clazz, localId));
		if (entity == null) {
			throw new DomainTransformRequestException(
					String.format("No object %s [%s/%s]", clazz.getName(), id, localId));
		}
		return entity;
	}

	private Entity value(DomainTransformEvent event, EntityManager em)
			throws DomainTransformRequestException {
		Class<?> valueClass = event.getValueClass();
		if (valueClass == null) {
			throw new DomainTransformRequestException(
					"Unknown value class: " + event.getValueClassName());
		}
		return object(em, valueClass, event.getValueId(), event.getValueLocalId());
	}
}
