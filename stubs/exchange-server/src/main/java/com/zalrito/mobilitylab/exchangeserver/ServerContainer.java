// Stand-in for the exchange server's bean container (the server is not here): hosts the entity layer's beans.
package com.zalrito.mobilitylab.exchangeserver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceUnit;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.entity.Configuration;
import cc.alcina.framework.entity.logic.permissions.ThreadedPermissionsManager;
import cc.alcina.framework.entity.persistence.CommonPersistenceLocal;
import cc.alcina.framework.entity.persistence.domain.DomainStore;
import cc.alcina.framework.entity.transform.DomainTransformLayerWrapper;

import org.postgresql.ds.PGSimpleDataSource;

import com.zalrito.mobilitylab.domain.MobilityLabDomainDescriptor;
import com.zalrito.mobilitylab.entityaccess.MobilityLabBeanProvider;
import com.zalrito.mobilitylab.entityaccess.MobilityLabCommonPersistence;
import com.zalrito.mobilitylab.entityaccess.MobilityLabConnections;
import com.zalrito.mobilitylab.entityaccess.MobilityLabPersistence;
import com.zalrito.mobilitylab.entityaccess.MobilityLabPersistenceLocal;

/**
 * Hosts the beans of the entity layer as their container would: the persistence unit
 * "mobilityLab" (META-INF/persistence.xml of the entity layer) on the database of the settings
 * MobilityLabPersistence.dbUrl, .dbUser, .dbPassword; its EntityManager injected into the
 * fields marked @PersistenceContext (and the factory into @PersistenceUnit) of
 * MobilityLabPersistence and MobilityLabCommonPersistence; the beans handed out by a
 * MobilityLabBeanProvider (in place of the JNDI lookup); the database as a data source under
 * the JNDI name of the setting MobilityLabPersistence.dbJndiPath; start-up as the container runs
 * it (runInitExTransaction0: registry scan, updaters before the domain, system groups and users;
 * the domain store loaded by MobilityLabConnections.initDomainStore; the updaters after it).
 * Each call runs in one transaction (inTransaction), one call at a time; persisted transforms
 * reach the domain store once their transaction has committed (transformsPersisted).
 */
public class ServerContainer {
	private final EntityManagerFactory factory;

	private final EntityManager entityManager;

	private final MobilityLabPersistence persistence;

	private final MobilityLabCommonPersistence commonPersistence;

	private final List<DomainTransformLayerWrapper> persistedInTransaction = new ArrayList<>();

	public ServerContainer() throws Exception {
		Map<String, Object> connection = new HashMap<>();
		connection.put("javax.persistence.jdbc.driver", "org.postgresql.Driver");
		connection.put("javax.persistence.jdbc.url",
				Configuration.get(MobilityLabPersistence.class, "dbUrl"));
		connection.put("javax.persistence.jdbc.user",
				Configuration.get(MobilityLabPersistence.class, "dbUser"));
		connection.put("javax.persistence.jdbc.password", String.valueOf(
				Configuration.get(MobilityLabPersistence.class, "dbPassword")));
		factory = Persistence.createEntityManagerFactory("mobilityLab", connection);
		entityManager = factory.createEntityManager();
		persistence = inject(new MobilityLabPersistence());
		commonPersistence = inject(new MobilityLabCommonPersistence());
		Registry.register().add(MobilityLabPersistence.CommonPersistenceConnectionProviderMbex.class);
		Registry.registerSingleton(MobilityLabBeanProvider.class, new ContainerBeanProvider());
		PGSimpleDataSource dataSource = new PGSimpleDataSource();
		dataSource.setUrl((String) connection.get("javax.persistence.jdbc.url"));
		dataSource.setUser((String) connection.get("javax.persistence.jdbc.user"));
		dataSource.setPassword((String) connection.get("javax.persistence.jdbc.password"));
		ContainerNaming.bind(Configuration.get(MobilityLabPersistence.class, "dbJndiPath"),
				dataSource);
		ThreadedPermissionsManager.cast();
		// object permission rules: the rule classes the application registers
		PermissionsManager.setPermissionsExtension(
				new PermissionsManager.RegistryPermissionsExtension());
		inTransaction(() -> {
			persistence.runInitExTransaction0();
			return null;
		});
		MobilityLabConnections.initDomainStore(
				new DomainStore.Builder().withDescriptor(new MobilityLabDomainDescriptor()),
				(ThreadPoolExecutor) Executors.newFixedThreadPool(1));
		inTransaction(() -> {
			persistence.runDbUpdatersPostCache();
			return null;
		});
	}

	public MobilityLabCommonPersistence getCommonPersistence() {
		return this.commonPersistence;
	}

	public EntityManager getEntityManager() {
		return this.entityManager;
	}

	public MobilityLabPersistence getPersistence() {
		return this.persistence;
	}

	/**
	 * Runs the work in a transaction of the beans' EntityManager (rolled back if it throws);
	 * afterwards the persistence context is cleared and the request's user forgotten.
	 */
	public synchronized <T> T inTransaction(Callable<T> work) throws Exception {
		EntityTransaction transaction = entityManager.getTransaction();
		transaction.begin();
		try {
			T result = work.call();
			entityManager.flush();
			transaction.commit();
			for (DomainTransformLayerWrapper wrapper : persistedInTransaction) {
				DomainStore.writableStore().onTransformsPersisted(wrapper);
			}
			return result;
		} catch (Exception e) {
			if (transaction.isActive()) {
				transaction.rollback();
			}
			throw e;
		} finally {
			persistedInTransaction.clear();
			entityManager.clear();
			PermissionsManager.get().setUser(null);
			PermissionsManager.get().setClientInstance(null);
			PermissionsManager.get().setLoginState(PermissionsManager.LoginState.NOT_LOGGED_IN);
		}
	}

	/**
	 * Transforms persisted in the running transaction: they reach the domain store once it has
	 * committed.
	 */
	public void transformsPersisted(DomainTransformLayerWrapper wrapper) {
		persistedInTransaction.add(wrapper);
	}

	public void stop() {
		entityManager.close();
		factory.close();
	}

	private <T> T inject(T bean) throws IllegalAccessException {
		for (Class<?> clazz = bean.getClass(); clazz != Object.class; clazz = clazz
				.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				Object value = field.isAnnotationPresent(PersistenceContext.class) ? entityManager
						: field.isAnnotationPresent(PersistenceUnit.class) ? factory : null;
				if (value != null) {
					field.setAccessible(true);
					field.set(bean, value);
				}
			}
		}
		return bean;
	}

	/**
	 * Hands out this container's beans (where the entity layer looks them up by JNDI name).
	 */
	class ContainerBeanProvider extends MobilityLabBeanProvider {
		@Override
		protected void ensureContext() {
		}

		@Override
		public CommonPersistenceLocal getCommonPersistenceBean() {
			return commonPersistence;
		}

		@Override
		public MobilityLabPersistenceLocal getMobilityLabPersistenceBean() {
			return persistence;
		}
	}
}
