// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.registry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.logic.EntityLayerObjects;
import cc.alcina.framework.entity.util.ClasspathScanner;

/**
 * Registers the classes of a class-path scan in the Registry (from their registration
 * annotations). Classes that cannot be loaded (missing dependencies) are skipped. With
 * commitAfterScan the scan is saved to <data folder>/<moduleName>-registry-cache.ser.
 */
public class RegistryScanner {
	private static final Logger logger = LoggerFactory.getLogger(RegistryScanner.class);

	public boolean commitAfterScan;

	private final List<Class<?>> registered = new ArrayList<>();

	/**
	 * Registers the classes of a saved scan.
	 */
	public void load(ClassMetadataCache<?> cache) {
		register(cache, null);
	}

	public void logRegistrations() {
		registered.forEach(c -> logger.info("Registered: {}", c.getName()));
		logger.info("{} classes registered", registered.size());
	}

	/**
	 * Registers the scanned classes, except those whose name matches ignoreClassnameRegex (may
	 * be null).
	 */
	public void scan(ClassMetadataCache<?> cache, String ignoreClassnameRegex,
			String moduleName) {
		register(cache, ignoreClassnameRegex);
		if (commitAfterScan) {
			commit(cache, moduleName);
		}
	}

	private Set<ClassLoader> classLoaders() {
		Set<ClassLoader> loaders = new LinkedHashSet<>();
		List<ClassLoader> extra = LooseContext.get(ClasspathScanner.CONTEXT_EXTRA_CLASSLOADERS);
		if (extra != null) {
			loaders.addAll(extra);
		}
		if (Thread.currentThread().getContextClassLoader() != null) {
			loaders.add(Thread.currentThread().getContextClassLoader());
		}
		loaders.add(RegistryScanner.class.getClassLoader());
		return loaders;
	}

	private void commit(ClassMetadataCache<?> cache, String moduleName) {
		File folder = EntityLayerObjects.get().getDataFolder();
		if (folder == null) {
			throw new IllegalStateException("No data folder set (EntityLayerObjects)");
		}
		File file = new File(folder, moduleName + "-registry-cache.ser");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(cache);
		} catch (IOException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	private Class<?> load(String className, Set<ClassLoader> loaders) {
		for (ClassLoader loader : loaders) {
			try {
				return Class.forName(className, false, loader);
			} catch (ClassNotFoundException | LinkageError e) {
				// try the next loader
			}
		}
		return null;
	}

	private void register(ClassMetadataCache<?> cache, String ignoreClassnameRegex) {
		Pattern ignore = ignoreClassnameRegex == null ? null
				: Pattern.compile(ignoreClassnameRegex);
		Set<ClassLoader> loaders = classLoaders();
		int skipped = 0;
		for (String className : new ArrayList<>(cache.classNames())) {
			if (ignore != null && ignore.matcher(className).matches()) {
				continue;
			}
			Class<?> clazz = load(className, loaders);
			if (clazz == null) {
				skipped++;
				continue;
			}
			try {
				Registry.register().add(clazz);
				registered.add(clazz);
			} catch (RuntimeException | LinkageError e) {
				// annotations naming classes that are not present
				skipped++;
				logger.debug("Not registered: {} - {}", className, e.toString());
			}
		}
		logger.info("Registry scan: {} classes read, {} skipped", registered.size(), skipped);
	}
}
