/*
 * Saves and restores a classpath registry scan. scan() points the entity layer at a data folder,
 * scans each given directory into a class metadata cache, and hands that cache to a new
 * RegistryScanner with an ignore pattern. load() reads a serialized cache back, from a fixed
 * filesystem path in test mode or from a resource beside this class otherwise, and feeds it to a
 * new RegistryScanner. The two methods share no state, and load only works if the cache file
 * exists at the chosen location.
 */
package com.zalrito.mobilitylab.android;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.entity.Io;
import cc.alcina.framework.entity.logic.EntityLayerObjects;
import cc.alcina.framework.entity.registry.ClassMetadata;
import cc.alcina.framework.entity.registry.ClassMetadataCache;
import cc.alcina.framework.entity.registry.RegistryScanner;
import cc.alcina.framework.entity.util.ClasspathScanner;

import java.io.File;
import java.util.List;

/**
 * Classpath metadata scan results are persisted to file, and that file is
 * used as the runtime registry cache
 */
@SuppressWarnings("deprecation")
public class BuildtimeRegistryScanner {
	/**
	 * Read only when Ax.isTest() is true; otherwise the same file name is read as the resource
	 * "res/mobilia-registry-cache.ser", relative to this class's package.
	 */
	public static final transient String FS_LOCATION = "/apdm/git/mobility_lab/Software/plugins/com.zalrito.mobilitylab.entity/src/com/zalrito/mobilitylab/android/res/mobilia-registry-cache.ser";


	/**
	 * Load a saved scan from either the filesystem (test mode) or the jar
	 * resource (production)
	 */
	@SuppressWarnings("unchecked")
	public void load() {
		try {
			Io.ReadOp readOp = Ax.isTest() ? Io.read().path(FS_LOCATION)
					: Io.read().relativeTo(BuildtimeRegistryScanner.class)
					.resource("res/mobilia-registry-cache.ser");
			// Whatever the file holds is cast unchecked; a file holding some other type raises
			// ClassCastException, which the catch below wraps.
			ClassMetadataCache<?> classDataCache = (ClassMetadataCache<?>) readOp.asObject();		
	
			RegistryScanner registryScanner = new RegistryScanner();
			registryScanner.load(classDataCache);
		
		} catch (Exception e) {
			// The stack trace is printed and the error rethrown, so a missing or unreadable cache
			// stops the caller instead of leaving the registry half loaded.
			e.printStackTrace();
			throw new WrappedRuntimeException(e);
		}
	}

	/**
	 * Runs a full classpath scan of the given directories
	 */
	public void scan(String dataFolder, List<String> scanPaths,boolean commitFullScan,boolean logRegistrations) {
		try {
			EntityLayerObjects.get()
					.setDataFolder(new File(dataFolder));
			ClasspathScanner cs = new ClasspathScanner("*", true, true);
			for (String path : scanPaths) {
				cs.scanDirectory(path);
			}
			ClassMetadataCache<ClassMetadata> classDataCache = cs
					.getClassDataCache();		
			RegistryScanner registryScanner = new RegistryScanner();
			// Must be set before scan() so that the scan itself sees it.
			registryScanner.commitAfterScan=commitFullScan;
			// Dots are escaped so they match literally, and the trailing .* matches any class
			// under that package.
			registryScanner.scan(classDataCache,
							"cc\\.alcina\\.framework\\.entity\\.impl\\.jboss.*","mobilia");
			// Logging runs only after the scan, so it covers the registrations that this scan
			// produced.
			if (logRegistrations) {
				registryScanner.logRegistrations();
			}
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}


}
