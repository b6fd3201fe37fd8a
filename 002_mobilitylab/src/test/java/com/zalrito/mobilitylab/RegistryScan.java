package com.zalrito.mobilitylab;

import cc.alcina.framework.entity.registry.RegistryScanner;
import cc.alcina.framework.entity.util.ClasspathScanner;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Registers the program's @Registration classes as the start-up scan does: the class-path roots
 * marked by registry.properties.
 */
public class RegistryScan {
	private static boolean scanned;

	public static synchronized void ensure() {
		if (scanned) {
			return;
		}
		try {
			new RegistryScanner().scan(new ClasspathScanner.ServletClasspathScanner("*", true, false,
					Logger.getLogger(RegistryScan.class.getName()), "registry.properties",
					Arrays.asList("WEB-INF/classes", "WEB-INF/lib")).getClasses(), null, "mobilityLab");
			scanned = true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
