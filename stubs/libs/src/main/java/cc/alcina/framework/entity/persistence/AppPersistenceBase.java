// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.entity.MetricLogging;
import cc.alcina.framework.entity.persistence.updater.DbUpdateRunner;
import cc.alcina.framework.entity.registry.ClassMetadata;
import cc.alcina.framework.entity.registry.ClassMetadataCache;
import cc.alcina.framework.entity.registry.RegistryScanner;
import cc.alcina.framework.entity.util.ClasspathScanner;

/**
 * The application persistence bean: start-up (registry scan, database updates run before the
 * domain store loads, system users and groups) through the subclass's JPA EntityManager.
 */
public abstract class AppPersistenceBase {
	protected CommonPersistenceLocal commonPersistence;

	/**
	 * Creates the system groups and users the application needs if missing.
	 */
	public abstract void ensureSystemGroupsAndUsers();

	public abstract EntityManager getEntityManager();

	protected abstract EntityManagerFactory getEntityManagerFactory();

	/**
	 * Start-up: registry scan, pre-domain-store database updates, system groups and users.
	 */
	public void init() throws Exception {
		scanRegistry();
		runDbUpdaters(true);
		ensureSystemGroupsAndUsers();
	}

	/**
	 * Start-up run outside a container transaction (by default: init() on this object).
	 */
	public void runInitExTransaction0() throws Exception {
		init();
	}

	/**
	 * Runs the database updates of one phase (see DbUpdateRunner).
	 */
	public void runDbUpdaters(boolean preCache) throws Exception {
		new DbUpdateRunner(getEntityManager()).run(preCache);
	}

	/**
	 * Registers (in the Registry) the annotated classes on the class path of this application (packages cc.alcina and com.zalrito).
	 */
	public void scanRegistry() {
		MetricLogging.get().start("scan-registry");
		try {
			ClassMetadataCache<ClassMetadata> classes = new ClassMetadataCache<>();
			for (String pkg : new String[] { "cc.alcina", "com.zalrito" }) {
				classes.addAll(new ClasspathScanner(pkg, true, false).getClasses());
			}
			new RegistryScanner().scan(classes, null, "server");
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		} finally {
			MetricLogging.get().end("scan-registry");
		}
	}
}
