/*
 * Records, for each scanned class, the names of its declared fields in the order getDeclaredFields
 * returns them, and keys these lists by class name. In a scan, CachingScanner calls process for
 * each class; process builds metadata through createMetadata and fills it with generate. load
 * instead adopts an already deserialized cache as outgoingCache, and commit copies each entry into
 * sortedFieldNames, which BuildtimeFieldOrderScanner.fieldOrder reads. Only commit fills that map,
 * so it stays empty until load has run.
 */
package com.zalrito.mobilitylab.android;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.entity.logic.EntityLayerObjects;
import cc.alcina.framework.entity.registry.CachingScanner;
import cc.alcina.framework.entity.registry.ClassMetadata;
import cc.alcina.framework.entity.registry.ClassMetadataCache;
import cc.alcina.framework.entity.util.ClasspathScanner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FieldOrderScanner extends
		CachingScanner<FieldOrderScanner.FieldOrderScannerMetadata> {
	public static final transient String FS_LOCATION = "/apdm/git/mobility_lab/Software/plugins/com.zalrito.mobilitylab.entity/src/com/zalrito/mobilitylab/android/res/mobilia-field-order-cache.ser";

	/**
	 * A LinkedHashMap keeps entries in the order commit adds them.
	 */
	transient Map<String, List<String>> sortedFieldNames = new LinkedHashMap<>();

	/**
	 * Each entry is keyed by className, so a later entry with the same name replaces an earlier
	 * one.
	 */
	private void commit() {
		for (FieldOrderScannerMetadata md : outgoingCache.classData.values()) {
			sortedFieldNames.put(md.className, md.orderedFieldNames);
		}
	}

	@Override
	protected FieldOrderScannerMetadata createMetadata(String className,
			ClassMetadata found) {
		return (FieldOrderScannerMetadata) new FieldOrderScannerMetadata(className).fromUrl(found);
	}

	public void load(ClassMetadataCache<?> classDataCache) {
		// The cast is unchecked; if the cache holds another metadata type, the loop in commit
		// fails with ClassCastException.
		outgoingCache = (ClassMetadataCache<FieldOrderScannerMetadata>) classDataCache;
		commit();
	}

	/**
	 * Returns the class unchanged, so each class is processed exactly as given.
	 */
	protected Class maybeNormaliseClass(Class clazz) {
		return clazz;
	}

	@Override
	protected FieldOrderScannerMetadata process(Class clazz, String className,
			ClassMetadata found) {
		// The metadata is created first and then filled, so generate always writes into a fresh
		// instance.
		FieldOrderScannerMetadata metadata = createMetadata(className, found);
		metadata.generate(clazz);
		return metadata;
	}

	@Override
	public void scan(ClassMetadataCache<ClassMetadata> cache,
			String ignoreRegex) throws Exception {
		// For a home dir of /data, this gives /data/mobilia-field-order-cache.ser.
		String cacheFile = Ax.format("%s/mobilia-field-order-cache.ser",
				getHomeDir().getPath());
		// Deleting any earlier file forces a full rescan instead of reusing old results;
		// File.delete returns false, not an exception, when no file exists.
		new File(cacheFile).delete();
		// Set before the base scan runs so the pattern applies to this pass.
		ignoreClassnameRegex = ignoreRegex;
		super.scan(cache, cacheFile);
	}

	/**
	 * Self-contained entry point: sets the data folder, scans each path, then runs the scan above
	 * with the same ignore pattern as the build-time scanners.
	 */
	public void scan(String dataFolder, List<String> scanPaths) {
		try {
			EntityLayerObjects.get().setDataFolder(new File(dataFolder));
			ClasspathScanner cs = new ClasspathScanner("*", true, true);
			for (String path : scanPaths) {
				cs.scanDirectory(path);
			}
			ClassMetadataCache<ClassMetadata> classDataCache = cs
					.getClassDataCache();

			scan(classDataCache,
					"cc\\.alcina\\.framework\\.entity\\.impl\\.jboss.*");
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public static class FieldOrderScannerMetadata extends
			ClassMetadata<FieldOrderScannerMetadata> {
		private static final long serialVersionUID = 1L;

		public List<String> orderedFieldNames;

		public FieldOrderScannerMetadata() {
		}

		public FieldOrderScannerMetadata(String className) {
			super(className);
		}

		void generate(Class clazz) {
			// Only fields declared on this class, static and private included, are listed;
			// inherited fields are not. For a class declaring a then b, the result is ["a", "b"].
			orderedFieldNames = Arrays.stream(clazz.getDeclaredFields())
					.map(Field::getName).collect(Collectors.toList());
		}
	}
}
