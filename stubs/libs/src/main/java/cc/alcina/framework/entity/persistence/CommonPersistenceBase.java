// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.metamodel.EntityType;

import org.slf4j.Logger;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.domaintransform.PublicationCounter;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.entity.projection.GraphProjection;
import cc.alcina.framework.entity.transform.DomainTransformEventPersistent;
import cc.alcina.framework.entity.transform.DomainTransformRequestPersistent;

/**
 * The common persistence bean of an application: logging and stored transform requests through
 * the subclass's JPA EntityManager. Registered (for subclasses) under CommonPersistenceBase.
 */
@Registration(CommonPersistenceBase.class)
public abstract class CommonPersistenceBase
		implements CommonPersistenceLocal, Registration.Ensure {
	/**
	 * LooseContext keys: the address and client instance id of the request being served (stored
	 * with log records).
	 */
	public static final String CONTEXT_CLIENT_IP_ADDRESS = CommonPersistenceBase.class
			.getName() + ".CONTEXT_CLIENT_IP_ADDRESS";

	public static final String CONTEXT_CLIENT_INSTANCE_ID = CommonPersistenceBase.class
			.getName() + ".CONTEXT_CLIENT_INSTANCE_ID";

	/**
	 * The class the application registered as the persistent implementation of the given type
	 * (@Registration({PersistentImpl.class, type})).
	 */
	public static <T> Class<? extends T> persistentImplClass(Class<T> type) {
		return persistentImplClass(type, null);
	}

	/**
	 * As persistentImplClass(type); failing a registration, the entity class of the
	 * EntityManager's metamodel that extends the type (if em is not null).
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<? extends T> persistentImplClass(Class<T> type, EntityManager em) {
		Optional<Class<?>> registered = Registry.query(PersistentImpl.class).addKeys(type)
				.registrations().findFirst();
		if (registered.isPresent()) {
			return (Class<? extends T>) registered.get();
		}
		if (em != null) {
			Optional<Class<?>> mapped = em.getMetamodel().getEntities().stream()
					.<Class<?>> map(EntityType::getJavaType)
					.filter(type::isAssignableFrom).findFirst();
			if (mapped.isPresent()) {
				return (Class<? extends T>) mapped.get();
			}
		}
		throw new IllegalStateException("No persistent implementation of " + type.getName());
	}

	public CommonPersistenceBase() {
	}

	public CommonPersistenceBase(EntityManager entityManager) {
		setEntityManager(entityManager);
	}

	/**
	 * Which lazy (proxy) references a projection of persistent objects instantiates; by default
	 * none.
	 */
	protected GraphProjection.InstantiateImplCallback createUserAndGroupInstantiator() {
		return (initializer, context) -> false;
	}

	/**
	 * Every persistent user gets a publication counter (starting at 0) if it has none.
	 */
	@Override
	public void ensurePublicationCounters() {
		EntityManager em = getEntityManager();
		Class<? extends IUser> userClass = persistentImplClass(IUser.class, em);
		Class<? extends PublicationCounter> counterClass = persistentImplClass(
				PublicationCounter.class, em);
		List<? extends IUser> users = em.createQuery(Ax.format(
				"select u from %s u where not exists (select c from %s c where c.user = u)",
				userClass.getSimpleName(), counterClass.getSimpleName()), userClass)
				.getResultList();
		for (IUser user : users) {
			try {
				PublicationCounter counter = counterClass.getDeclaredConstructor()
						.newInstance();
				counter.setUser(user);
				counter.setCounter(0);
				em.persist(counter);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public abstract EntityManager getEntityManager();

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<DomainTransformRequestPersistent> getPersistentTransformRequests(
			long fromId, long toId, Collection<Long> specificIds, boolean mostRecentOnly,
			boolean populateTransformSourceObjects, Logger logger) {
		EntityManager em = getEntityManager();
		String implName = persistentImplClass(DomainTransformRequestPersistent.class, em)
				.getSimpleName();
		TypedQuery<DomainTransformRequestPersistent> query;
		if (mostRecentOnly) {
			query = (TypedQuery) em.createQuery(
					Ax.format("select r from %s r order by r.id desc", implName),
					DomainTransformRequestPersistent.class).setMaxResults(1);
		} else {
			String eql = Ax.format(
					"select r from %s r where r.id >= :fromId and r.id < :toId%s order by r.id",
					implName, specificIds == null ? "" : " and r.id in :ids");
			query = (TypedQuery) em.createQuery(eql, DomainTransformRequestPersistent.class)
					.setParameter("fromId", fromId).setParameter("toId", toId);
			if (specificIds != null) {
				query.setParameter("ids", specificIds);
			}
		}
		List<DomainTransformRequestPersistent> requests = query.getResultList();
		Map<Long, DomainTransformRequestPersistent> byId = new LinkedHashMap<>();
		requests.forEach(r -> {
			r.setEvents(new ArrayList<>());
			byId.put(r.getId(), r);
		});
		if (!byId.isEmpty()) {
			// events own the link to their request: load them for these requests
			List<DomainTransformEventPersistent> events = em.createQuery(Ax.format(
					"select e from %s e where e.domainTransformRequestPersistent.id in :ids order by e.id",
					persistentImplClass(DomainTransformEventPersistent.class, em).getSimpleName()),
					DomainTransformEventPersistent.class).setParameter("ids", byId.keySet())
					.getResultList();
			for (DomainTransformEventPersistent event : events) {
				byId.get(event.getDomainTransformRequestPersistent().getId()).getEvents()
						.add(event);
				if (populateTransformSourceObjects) {
					Class objectClass = event.getObjectClass();
					if (objectClass != null && event.getObjectId() != 0) {
						Entity source = (Entity) em.find(objectClass, event.getObjectId());
						if (source != null) {
							((DomainTransformEvent) event).setSource(source);
						}
					}
				}
			}
		}
		if (logger != null) {
			logger.info("Loaded {} transform request(s) [{}-{})", requests.size(), fromId,
					toId);
		}
		return requests;
	}

	public abstract void setEntityManager(EntityManager entityManager);

	/**
	 * JDBC connections to the application database, outside JPA (the application registers a
	 * subclass).
	 */
	@Registration(CommonPersistenceConnectionProvider.class)
	public abstract static class CommonPersistenceConnectionProvider
			implements Registration.Ensure {
		/**
		 * A new connection; the caller closes it.
		 */
		public abstract Connection getConnection();
	}
}
