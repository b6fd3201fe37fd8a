/*
 * Prepares the registry for the JVM client: it sets the entity data folder from the registered
 * MobilityLabRcpConfiguration, installs RcpClasspathVisitor for classpath scanning, then scans
 * classes and registers them under "mobilityLab". The configuration must be registered before run;
 * onModuleLoad does this first.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.entity.logic.EntityLayerObjects;
import cc.alcina.framework.entity.registry.ClassMetadata;
import cc.alcina.framework.entity.registry.ClassMetadataCache;
import cc.alcina.framework.entity.registry.RegistryScanner;
import cc.alcina.framework.entity.util.ClasspathScanner;
import cc.alcina.framework.jvmclient.rcp.RcpClasspathVisitor;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class JvmClientRegistryScanner {
	public void run() {
		EntityLayerObjects.get().setDataFolder(Registry.impl(MobilityLabRcpConfiguration.class).getDataFolder());
		ClasspathScanner.installVisitor(RcpClasspathVisitor.class);
		scanRegistry();
	}

	private void scanRegistry() {
		try {
			// Scans the WEB-INF/classes and WEB-INF/lib roots using registry.properties; any
			// failure is wrapped unchecked, so startup aborts.
			ClassMetadataCache<ClassMetadata> dataCache = new ClasspathScanner.ServletClasspathScanner("*", true, false,
					Logger.getLogger(getClass().getName()), "registry.properties",
					Arrays.asList(new String[] { "WEB-INF/classes", "WEB-INF/lib" })).getClasses();
			new RegistryScanner().scan(dataCache, null, "mobilityLab");
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}
}
