/*
 * Loads default text values from classpath resources under "defaults/" and serves them by path as
 * the registered provider. The constructor reads a contents file that lists resource paths, loads
 * each listed file, then keeps either the mx or the common variant of each entry depending on
 * whether the app context is associated with mobility exchange. Kept entries are stored under
 * paths with the variant folder removed. main rebuilds the contents file by walking a fixed source
 * directory.
 */
package com.zalrito.mobilitylab.strings;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.entity.Io;
import cc.alcina.framework.entity.SEUtilities;

import com.zalrito.common.util.AppContext;
import com.zalrito.mobilitylab.cs.persistent.HasDefaults;
import com.zalrito.mobilitylab.cs.persistent.Study;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Registration.Singleton(value = HasDefaults.DefaultValuesProvider.class, priority = Registration.Priority.PREFERRED_LIBRARY)
public class DefaultValuesProvider_Jvm implements HasDefaults.DefaultValuesProvider {
	/**
	 * Written by generateDefaultsContents, and skipped as an entry when the constructor reads the
	 * listing.
	 */
	private static final String contentsFileName = "defaults-contents.txt";

	/**
	 * The cast holds only while this class is the implementation the registry returns for the
	 * interface.
	 */
	public static DefaultValuesProvider_Jvm get() {
		return (DefaultValuesProvider_Jvm) Registry.impl(HasDefaults.DefaultValuesProvider.class);
	}

	public static void main(String[] args) {
		generateDefaultsContents();
	}

	/**
	 * Filled once by the constructor and not changed by any method shown here.
	 */
	HasDefaults.DefaultValuesContainer valuesContainer;

	Logger logger = LoggerFactory.getLogger(getClass());

	public DefaultValuesProvider_Jvm() {
		try {
			valuesContainer = new HasDefaults.DefaultValuesContainer();
			String pathFile = Io.read().relativeTo(Study.class)
					.resource("defaults/" + contentsFileName).asString();
			// The key is the path with its last extension removed. For example, "a/common/x.txt"
			// becomes "a/common/x". Two files that differ only by extension give the same key,
			// which makes toMap throw; the catch below then fails construction.
			final Map<String, String> values = Arrays.stream(pathFile.split("\n"))
				.filter(p -> !contentsFileName.equals(p))
				.collect(Collectors.toMap(p -> p.replaceFirst("(.+)(\\..+)", "$1"),
						p -> Io.read().relativeTo(Study.class)
								.resource("defaults/" + p).asString()));
			boolean mx = AppContext.isAssociatedWithMobilityExchange();
			valuesContainer.values=new LinkedHashMap<>();
			values.entrySet().forEach(entry -> {
				String path = entry.getKey();
				// The check needs a folder before "mx", so a top-level "mx/x" counts as a non-mx
				// path.
				boolean pathIsMx = path.contains("/mx/");
				// For example "a/common/x" and "a/mx/x" both become "a/x"; a path with neither
				// folder keeps its key unchanged.
				String normalisedPath = path.replaceFirst("(/(mx|common)/)", "/");
				// In mx mode "a/common/x" is skipped when "a/mx/x" exists, so "a/x" gets the mx
				// text; without an mx variant the common text is kept. Outside mx mode every mx
				// path is dropped. Paths under neither folder are kept in both modes.
				if (mx) {
					// an mx variant replaces the common one
					if (!pathIsMx) {
						String mxPath = path.replace("/common/", "/mx/");
						if (values.containsKey(mxPath)) {
							return;
						}
					}
				} else {
					if (pathIsMx) {
						return;
					}
				}
				valuesContainer.values.put(normalisedPath, entry.getValue());
			});
			logger.info("Read {} paths", valuesContainer.values.size());
		} catch (Exception e) {
			// Any read or parse failure, including duplicate keys, ends construction here, so the
			// provider never exists half-loaded.
			throw new IllegalStateException("Unable to load defaults", e);
		}
	}

	@Override
	public Set<String> allPaths() {
		// Returns the key set view of the map, so it shows normalised keys without extensions.
		return valuesContainer.values.keySet();
	}

	/**
	 * Lists every file, not directory, under the root and writes their paths relative to the root,
	 * one per line, into the contents file in that same root.
	 */
	private static void generateDefaultsContents() {
		String root = "/g/mobility_lab/Software/plugins/entity/src/com/zalrito/mobilitylab/cs/persistent/defaults";
		List<File> files = SEUtilities.listFilesRecursive(root, new FileFilter() {
			@Override
			public boolean accept(File file) {
				return true;
			}
		});
		List<String> paths = files.stream()
				.filter(f -> !f.isDirectory())
				.map(f -> f.getPath().substring(root.length() + 1))
				.collect(Collectors.toList());
		Io.write().string(CommonUtils.joinWithNewlines(paths))
				.toPath(Ax.format("%s/%s", root, contentsFileName));
		Ax.out("Wrote new contents file");
	}

	@Override
	public String getValue(String path) {
		// Keys are the normalised paths, for example "a/x". An unknown path returns null.
		return valuesContainer.values.get(path);
	}

	public HasDefaults.DefaultValuesContainer getValuesContainer() {
		return valuesContainer;
	}
}
