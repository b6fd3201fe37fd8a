// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.jvmclient.rcp;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import cc.alcina.framework.entity.util.ClasspathScanner.ClasspathVisitor;

/**
 * Lets the class-path scanner read Eclipse (OSGi) bundles: a bundle URL
 * (bundleresource:, bundleentry:) is resolved to the file: or jar: URL it
 * stands for, through org.eclipse.core.runtime.FileLocator when that is
 * present.
 */
public class RcpClasspathVisitor implements ClasspathVisitor {
	@Override
	public URL convert(URL url) throws IOException {
		if (!url.getProtocol().startsWith("bundle")) {
			return null;
		}
		try {
			Class<?> fileLocator = Class.forName(
					"org.eclipse.core.runtime.FileLocator", true,
					Thread.currentThread().getContextClassLoader() != null
							? Thread.currentThread().getContextClassLoader()
							: RcpClasspathVisitor.class.getClassLoader());
			return (URL) fileLocator.getMethod("resolve", URL.class).invoke(null,
					url);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (InvocationTargetException e) {
			throw new IOException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}
}
