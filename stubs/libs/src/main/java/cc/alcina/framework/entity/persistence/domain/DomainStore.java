// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence.domain;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.domain.DomainClassDescriptor;
import cc.alcina.framework.common.client.domain.DomainHandler;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.util.Topic;
import cc.alcina.framework.entity.transform.DomainTransformLayerWrapper;

/**
 * The server's in-memory domain: the objects of the descriptor's classes, loaded from the
 * database at warmup (lazy classes on first access) through a Hibernate session on the loader
 * data source, indexed by the class descriptors' lookups and projections. Once registered it is
 * the writable store and serves Domain (find, stream, create, delete). Objects are created and
 * deleted, and the property changes of the objects it holds recorded, by the transform manager
 * (TransformManager.get()): they reach the database as transforms (TransformCommit).
 */
public class DomainStore implements DomainHandler {
	private static final Logger logger = LoggerFactory.getLogger(DomainStore.class);

	private static volatile DomainStore writableStore;

	public static boolean hasStores() {
		return writableStore != null;
	}

	public static DomainStore writableStore() {
		if (writableStore == null) {
			throw new IllegalStateException("No domain store registered");
		}
		return writableStore;
	}

	private final DomainStoreDescriptor descriptor;

	private final ExecutorService warmupExecutor;

	private final DataSource dataSource;

	private final Map<Class, Map<Long, Entity>> objects = new ConcurrentHashMap<>();

	private final PersistenceEvents persistenceEvents = new PersistenceEvents();

	private final PropertyChangeListener recordChanges = event -> TransformManager.get()
			.propertyChange(event);

	private SessionFactory sessionFactory;

	private Session session;

	private DomainStore(Builder builder) {
		this.descriptor = builder.descriptor;
		this.warmupExecutor = builder.warmupExecutor;
		this.dataSource = builder.dataSource;
	}

	@Override
	public <V extends Entity> V create(Class<V> clazz) {
		return TransformManager.get().createDomainObject(clazz);
	}

	@Override
	public void delete(Entity entity) {
		TransformManager.get().deleteObject(entity);
	}

	@Override
	public <V extends Entity> V find(Class<V> clazz, long id) {
		return find(clazz, id, 0);
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <V extends Entity> V find(Class<V> clazz, long id, long localId) {
		if (id == 0) {
			return null;
		}
		Map<Long, Entity> byId = objects.get(clazz);
		V found = byId == null ? null : (V) byId.get(id);
		if (found == null && isLazy(clazz) && session != null) {
			found = session.get(clazz, id);
			if (found != null) {
				add(clazz, found);
			}
		}
		return found != null && provideFilter(clazz, found) ? found : null;
	}

	public DomainStoreDescriptor getDescriptor() {
		return this.descriptor;
	}

	public PersistenceEvents getPersistenceEvents() {
		return this.persistenceEvents;
	}

	/**
	 * Whether the class is one the store holds.
	 */
	public boolean isCached(Class clazz) {
		return clazz != null && descriptor.handles(clazz);
	}

	/**
	 * Whether the object is the store's own instance.
	 */
	public boolean isRawObject(Object object) {
		if (!(object instanceof Entity)) {
			return false;
		}
		Entity entity = (Entity) object;
		Map<Long, Entity> byId = objects.get(entity.entityClass());
		return byId != null && byId.get(entity.getId()) == object;
	}

	public <V extends Entity> List<V> list(Class<V> clazz) {
		return stream(clazz).collect(Collectors.toList());
	}

	/**
	 * Reloads the objects changed by a persisted transform request, and the objects its
	 * references point to (their side of the association changed), once its transaction has
	 * committed; then tells the listeners.
	 */
	public synchronized void onTransformsPersisted(DomainTransformLayerWrapper wrapper) {
		wrapper.remoteEventsPersisted.forEach(event -> {
			reload(event.getObjectClass(), event.getObjectId());
			reload(event.getValueClass(), event.getValueId());
		});
		persistenceEvents.topicPersisted.publish(wrapper);
	}

	private void reload(Class clazz, long id) {
		if (id != 0 && isCached(clazz) && session != null) {
			Entity held = find(clazz, id);
			if (held != null) {
				remove(clazz, held);
			}
			Entity reloaded = (Entity) session.get(clazz, id);
			if (reloaded != null) {
				session.refresh(reloaded);
				add(clazz, reloaded);
			}
		}
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized <V extends Entity> Stream<V> stream(Class<V> clazz) {
		Map<Long, Entity> byId = objects.get(clazz);
		List<V> values = byId == null ? new ArrayList<>() : new ArrayList(byId.values());
		Stream<V> stream = values.stream();
		for (LazyLoadProvideTask task : descriptor.preProvideTasks) {
			if (task.handles(clazz)) {
				stream = task.wrap(stream);
			}
		}
		return stream;
	}

	/**
	 * Loads the (non-lazy) classes of the descriptor, indexes them and calls the descriptor's
	 * onWarmupComplete.
	 */
	public void warmup() throws Exception {
		Future<?> load = warmupExecutor.submit(() -> {
			loadAll();
			return null;
		});
		load.get();
		descriptor.onWarmupComplete(this);
	}

	@SuppressWarnings("unchecked")
	private synchronized void add(Class clazz, Entity entity) {
		objects.computeIfAbsent(clazz, c -> new ConcurrentHashMap<>()).put(entity.getId(),
				entity);
		entity.addPropertyChangeListener(recordChanges);
		DomainClassDescriptor classDescriptor = descriptor.perClass.get(clazz);
		if (classDescriptor != null) {
			classDescriptor.index(entity, true);
		}
	}

	private Set<Class> entityClosure() {
		Set<Class> classes = new LinkedHashSet<>(descriptor.perClass.keySet());
		List<Class> pending = new ArrayList<>(classes);
		while (!pending.isEmpty()) {
			Class clazz = pending.remove(pending.size() - 1);
			for (Method method : clazz.getMethods()) {
				for (Class referenced : referencedEntityClasses(method)) {
					if (classes.add(referenced)) {
						pending.add(referenced);
					}
				}
			}
		}
		return classes;
	}

	private boolean isLazy(Class clazz) {
		DomainClassDescriptor classDescriptor = descriptor.perClass.get(clazz);
		return classDescriptor != null && classDescriptor.lazy;
	}

	private synchronized void loadAll() {
		Configuration configuration = new Configuration();
		configuration.getProperties().put(AvailableSettings.DATASOURCE, dataSource);
		entityClosure().forEach(configuration::addAnnotatedClass);
		sessionFactory = configuration.buildSessionFactory();
		session = sessionFactory.openSession();
		session.setDefaultReadOnly(true);
		for (DomainClassDescriptor classDescriptor : descriptor.getClassDescriptors()) {
			classDescriptor.initialise();
		}
		for (DomainClassDescriptor classDescriptor : descriptor.getClassDescriptors()) {
			if (classDescriptor.lazy) {
				continue;
			}
			Class clazz = classDescriptor.clazz;
			List<Entity> loaded = session
					.createQuery("from " + clazz.getName(), Entity.class).list();
			loaded.stream().filter(e -> e.entityClass() == clazz)
					.forEach(e -> add(clazz, e));
			logger.info("Domain store: {} {}", loaded.size(), clazz.getSimpleName());
		}
	}

	private Collection<Class> referencedEntityClasses(Method method) {
		List<Class> result = new ArrayList<>();
		Class target = null;
		if (method.isAnnotationPresent(ManyToOne.class)) {
			target = method.getAnnotation(ManyToOne.class).targetEntity();
		} else if (method.isAnnotationPresent(OneToOne.class)) {
			target = method.getAnnotation(OneToOne.class).targetEntity();
		} else if (method.isAnnotationPresent(OneToMany.class)) {
			target = method.getAnnotation(OneToMany.class).targetEntity();
		} else if (method.isAnnotationPresent(ManyToMany.class)) {
			target = method.getAnnotation(ManyToMany.class).targetEntity();
		} else {
			return result;
		}
		if (target != null && target != void.class) {
			result.add(target);
		} else if (method.getGenericReturnType() instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) method.getGenericReturnType())
					.getActualTypeArguments();
			if (args.length == 1 && args[0] instanceof Class) {
				result.add((Class) args[0]);
			}
		} else {
			result.add(method.getReturnType());
		}
		result.removeIf(c -> !c.isAnnotationPresent(javax.persistence.Entity.class));
		return result;
	}

	@SuppressWarnings("unchecked")
	private boolean provideFilter(Class clazz, Entity entity) {
		for (LazyLoadProvideTask task : descriptor.preProvideTasks) {
			if (task.handles(clazz) && !task.filter(entity)) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private synchronized void remove(Class clazz, Entity entity) {
		Map<Long, Entity> byId = objects.get(clazz);
		if (byId != null) {
			byId.remove(entity.getId());
		}
		entity.removePropertyChangeListener(recordChanges);
		DomainClassDescriptor classDescriptor = descriptor.perClass.get(clazz);
		if (classDescriptor != null) {
			classDescriptor.index(entity, false);
		}
	}

	/**
	 * Builds a store for a descriptor, loading through a data source on an executor.
	 */
	public static class Builder {
		private DomainStoreDescriptor descriptor;

		private ExecutorService warmupExecutor;

		private DataSource dataSource;

		/**
		 * Builds the store and makes it the writable store (and Domain's handler).
		 */
		public DomainStore register() {
			if (descriptor == null || dataSource == null) {
				throw new IllegalStateException("Descriptor and loader database are required");
			}
			DomainStore store = new DomainStore(this);
			writableStore = store;
			Domain.registerHandler(store);
			return store;
		}

		public Builder withDescriptor(DomainStoreDescriptor descriptor) {
			this.descriptor = descriptor;
			return this;
		}

		public Builder withLoaderDatabase(ExecutorService warmupExecutor,
				RetargetableDataSource dataSource) {
			this.warmupExecutor = warmupExecutor;
			this.dataSource = dataSource;
			return this;
		}
	}

	/**
	 * What the store publishes: each persisted transform request (after the store has taken the
	 * changes in).
	 */
	public static class PersistenceEvents {
		public final Topic<DomainTransformLayerWrapper> topicPersisted = Topic.create();
	}
}
