package com.zalrito.mobilitylab.android;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.entity.Io;
import cc.alcina.framework.entity.gwt.reflection.impl.typemodel.TypeOracle;
import cc.alcina.framework.entity.logic.EntityLayerObjects;
import cc.alcina.framework.entity.registry.ClassMetadata;
import cc.alcina.framework.entity.registry.ClassMetadataCache;
import cc.alcina.framework.entity.util.ClasspathScanner;

import java.io.File;
import java.util.List;

/**
 * Classpath metadata scan results are persisted to file, and that file is
 * used as the runtime cache for field ordering
 */
public class BuildtimeFieldOrderScanner implements TypeOracle.CustomFieldOrder{
	/**
	 * Absolute build-machine path, read only when Ax.isTest() is true; otherwise load() reads the
	 * jar resource relative to this class.
	 */
	public static final transient String FS_LOCATION = "/apdm/git/mobility_lab/Software/plugins/com.zalrito.mobilitylab.entity/src/com/zalrito/mobilitylab/android/res/mobilia-field-order-cache.ser";

	/**
	 * Stays null until load() succeeds, so fieldOrder() must not be called before load().
	 */
	private FieldOrderScanner fieldOrderScanner;

	@Override
	public List<String> fieldOrder(String qualifiedClassName) {
		return fieldOrderScanner.sortedFieldNames.get(qualifiedClassName);
	}


	/**
	 * Load a saved scan from either the filesystem (test mode) or the jar
	 * resource (production)
	 */
	@SuppressWarnings("unchecked")
	public void load() {
		try {
			Io.ReadOp readOp = Ax.isTest() ?
					Io.read().path(FS_LOCATION)
					: Io.read().relativeTo(BuildtimeFieldOrderScanner.class)
					.resource("res/mobilia-field-order-cache.ser");
			// The cast only checks the raw type; FieldOrderScanner.load narrows it further.
			ClassMetadataCache<?> classDataCache = (ClassMetadataCache<?>) readOp.asObject();
			fieldOrderScanner=new FieldOrderScanner();
			fieldOrderScanner.load(classDataCache);
		
		} catch (Exception e) {
			// Any read, cast or load failure is rethrown unchecked, so load() never returns with
			// fieldOrderScanner unset.
			e.printStackTrace();
			throw new WrappedRuntimeException(e);
		}
	}

	/**
	 * Runs a full classpath scan of the given directories
	 */
	public void scan(String dataFolder, List<String> scanPaths,boolean commitFullScan,boolean logRegistrations) {
		try {
			// Process-wide setting that stays changed after this method returns.
			EntityLayerObjects.get()
					.setDataFolder(new File(dataFolder));
			ClasspathScanner cs = new ClasspathScanner("*", true, true);
			for (String path : scanPaths) {
				cs.scanDirectory(path);
			}
			ClassMetadataCache<ClassMetadata> classDataCache = cs
					.getClassDataCache();		
			// Dots are escaped so they match literally; the trailing .* matches anything under
			// that package. The field order scan writes the cache file that load() reads;
			// commitFullScan and logRegistrations have no part in it.
			new FieldOrderScanner().scan(classDataCache,
							"cc\\.alcina\\.framework\\.entity\\.impl\\.jboss.*");
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}


}
