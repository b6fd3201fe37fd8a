// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.regex.Pattern;

import cc.alcina.framework.entity.logic.EntityLayerObjects;

/**
 * Works out per-class metadata (process()) for the classes of a class-path scan, reusing the
 * result saved in the cache file for classes whose file has not changed since, and saves the
 * new result (outgoingCache) to the cache file. Classes matching ignoreClassnameRegex, or that
 * cannot be loaded, are left out.
 */
public abstract class CachingScanner<T extends ClassMetadata> {
	protected ClassMetadataCache<T> outgoingCache = new ClassMetadataCache<>();

	protected String ignoreClassnameRegex;

	@SuppressWarnings("unchecked")
	public void scan(ClassMetadataCache<ClassMetadata> foundCache, String cacheFile)
			throws Exception {
		ClassMetadataCache<T> previous = new ClassMetadataCache<>();
		File file = new File(cacheFile);
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				previous = (ClassMetadataCache<T>) in.readObject();
			}
		}
		Pattern ignore = ignoreClassnameRegex == null ? null
				: Pattern.compile(ignoreClassnameRegex);
		outgoingCache = new ClassMetadataCache<>();
		for (ClassMetadata found : foundCache.classData.values()) {
			String className = found.className;
			if (ignore != null && ignore.matcher(className).matches()) {
				continue;
			}
			T cached = previous.classData.get(className);
			if (cached != null && cached.lastModified == found.lastModified) {
				outgoingCache.add(cached);
				continue;
			}
			Class<?> clazz;
			try {
				clazz = maybeNormaliseClass(Class.forName(className, false,
						CachingScanner.class.getClassLoader()));
			} catch (ClassNotFoundException | LinkageError e) {
				continue;
			}
			if (clazz != null) {
				outgoingCache.add(process(clazz, className, found));
			}
		}
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(outgoingCache);
		}
	}

	protected abstract T createMetadata(String className, ClassMetadata found);

	/**
	 * Where scans keep their files: the entity layer's data folder.
	 */
	protected File getHomeDir() {
		return EntityLayerObjects.get().getDataFolder();
	}

	/**
	 * The class to process for a loaded class (null: leave it out).
	 */
	protected Class maybeNormaliseClass(Class clazz) {
		return clazz;
	}

	protected abstract T process(Class clazz, String className, ClassMetadata found)
			throws Exception;
}
