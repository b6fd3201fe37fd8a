// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.registry.ClassMetadata;
import cc.alcina.framework.entity.registry.ClassMetadataCache;

/**
 * Lists the classes on the class path (class folders and jars): those of one package (pkg, with
 * subpackages if recur) or all ("*"). Roots are the JVM class path plus the roots of the context
 * class loader and of the class loaders in LooseContext CONTEXT_EXTRA_CLASSLOADERS (a
 * List<ClassLoader>). Roots of other kinds (e.g. bundle URLs) are read by installed visitors.
 */
public class ClasspathScanner {
	public static final String CONTEXT_EXTRA_CLASSLOADERS = ClasspathScanner.class.getName()
			+ ".CONTEXT_EXTRA_CLASSLOADERS";

	private static final List<Class<? extends ClasspathVisitor>> visitorClasses = new CopyOnWriteArrayList<>();

	protected static final Logger logger = LoggerFactory.getLogger(ClasspathScanner.class);

	/**
	 * Adds a visitor (made with its no-argument constructor) that turns roots the scanner cannot
	 * read (e.g. bundle URLs) into file: or jar: URLs.
	 */
	public static void installVisitor(Class<? extends ClasspathVisitor> visitorClass) {
		if (!visitorClasses.contains(visitorClass)) {
			visitorClasses.add(visitorClass);
		}
	}

	protected final String pkg;

	protected final boolean recur;

	protected final boolean ignoreJars;

	private final ClassMetadataCache<ClassMetadata> classDataCache = new ClassMetadataCache<>();

	public ClasspathScanner(String pkg, boolean recur, boolean ignoreJars) {
		this.pkg = pkg;
		this.recur = recur;
		this.ignoreJars = ignoreJars;
	}

	/**
	 * Records a class found in a root (if it is in the scanned package).
	 */
	public void add(String className, URL url, long lastModified) {
		if (className.endsWith("module-info") || className.endsWith("package-info")) {
			return;
		}
		if (!"*".equals(pkg)) {
			int lastDot = className.lastIndexOf('.');
			String classPackage = lastDot == -1 ? "" : className.substring(0, lastDot);
			boolean inPackage = classPackage.equals(pkg)
					|| (recur && classPackage.startsWith(pkg + "."));
			if (!inPackage) {
				return;
			}
		}
		classDataCache.add(new ClassMetadata(className, String.valueOf(url), lastModified));
	}

	/**
	 * The classes found so far (by scanDirectory or getClasses).
	 */
	public ClassMetadataCache<ClassMetadata> getClassDataCache() {
		return classDataCache;
	}

	/**
	 * Scans all roots and returns the classes found.
	 */
	public ClassMetadataCache<ClassMetadata> getClasses() throws Exception {
		List<ClasspathVisitor> visitors = visitors();
		DirectoryReader directoryReader = new DirectoryReader(this);
		JarReader jarReader = new JarReader(this);
		for (URL root : roots()) {
			for (ClasspathVisitor visitor : visitors) {
				URL converted = visitor.convert(root);
				if (converted != null) {
					root = converted;
					break;
				}
			}
			if (directoryReader.handles(root)) {
				directoryReader.enumerateClasses(root);
			} else if (!ignoreJars && jarReader.handles(root)) {
				jarReader.enumerateClasses(root);
			}
		}
		return classDataCache;
	}

	/**
	 * Adds the classes under a class folder.
	 */
	public void scanDirectory(String path) {
		try {
			new DirectoryReader(this).enumerateClasses(new File(path).toURI().toURL());
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	protected List<ClassLoader> classLoaders() {
		List<ClassLoader> loaders = new ArrayList<>();
		if (Thread.currentThread().getContextClassLoader() != null) {
			loaders.add(Thread.currentThread().getContextClassLoader());
		}
		List<ClassLoader> extra = LooseContext.get(CONTEXT_EXTRA_CLASSLOADERS);
		if (extra != null) {
			loaders.addAll(extra);
		}
		return loaders;
	}

	protected Set<URL> roots() throws IOException {
		Set<URL> roots = new LinkedHashSet<>();
		String classPath = System.getProperty("java.class.path", "");
		for (String entry : classPath.split(File.pathSeparator)) {
			if (!entry.isEmpty()) {
				roots.add(new File(entry).toURI().toURL());
			}
		}
		for (ClassLoader loader : classLoaders()) {
			if (loader instanceof URLClassLoader) {
				Collections.addAll(roots, ((URLClassLoader) loader).getURLs());
			}
			Enumeration<URL> dirs = loader.getResources("");
			while (dirs.hasMoreElements()) {
				roots.add(dirs.nextElement());
			}
		}
		return roots;
	}

	private List<ClasspathVisitor> visitors() {
		List<ClasspathVisitor> visitors = new ArrayList<>();
		for (Class<? extends ClasspathVisitor> visitorClass : visitorClasses) {
			try {
				visitors.add(visitorClass.getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new WrappedRuntimeException(e);
			}
		}
		return visitors;
	}

	/**
	 * Turns a class-path root the scanner cannot read into a file: or jar: URL (null: not one
	 * this visitor handles).
	 */
	public interface ClasspathVisitor {
		URL convert(URL url) throws IOException;
	}

	/**
	 * Reads the classes of one kind of class-path root.
	 */
	abstract static class RootReader {
		protected final ClasspathScanner scanner;

		RootReader(ClasspathScanner scanner) {
			this.scanner = scanner;
		}

		abstract void enumerateClasses(URL root) throws Exception;

		abstract boolean handles(URL root);

		protected String classNameOf(String relativePath) {
			return relativePath.substring(0, relativePath.length() - ".class".length())
					.replace('/', '.').replace('\\', '.');
		}
	}

	/**
	 * A class folder (file: URL of a directory).
	 */
	static class DirectoryReader extends RootReader {
		DirectoryReader(ClasspathScanner scanner) {
			super(scanner);
		}

		@Override
		void enumerateClasses(URL root) throws Exception {
			Path base = Paths.get(root.toURI());
			try (Stream<Path> paths = Files.walk(base)) {
				paths.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
					try {
						scanner.add(
								classNameOf(base.relativize(p).toString()
										.replace(File.separatorChar, '/')),
								p.toUri().toURL(), Files.getLastModifiedTime(p).toMillis());
					} catch (IOException e) {
						throw new WrappedRuntimeException(e);
					}
				});
			}
		}

		@Override
		boolean handles(URL root) {
			try {
				return "file".equals(root.getProtocol())
						&& Files.isDirectory(Paths.get(root.toURI()));
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * A jar (file: URL of a .jar, or a jar: URL).
	 */
	static class JarReader extends RootReader {
		JarReader(ClasspathScanner scanner) {
			super(scanner);
		}

		@Override
		void enumerateClasses(URL root) throws Exception {
			if ("jar".equals(root.getProtocol())) {
				JarURLConnection connection = (JarURLConnection) root.openConnection();
				connection.setUseCaches(false);
				try (JarFile jar = connection.getJarFile()) {
					enumerate(jar, root);
				}
			} else {
				try (JarFile jar = new JarFile(Paths.get(root.toURI()).toFile())) {
					enumerate(jar, root);
				}
			}
		}

		@Override
		boolean handles(URL root) {
			return "jar".equals(root.getProtocol()) || ("file".equals(root.getProtocol())
					&& root.getPath().endsWith(".jar"));
		}

		private void enumerate(JarFile jar, URL root) {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				if (entry.getName().endsWith(".class")
						&& !entry.getName().startsWith("META-INF/")) {
					scanner.add(classNameOf(entry.getName()), root, entry.getTime());
				}
			}
		}
	}

	/**
	 * Scans only the roots that hold a marker resource (e.g. registry.properties at their top),
	 * and the given web-application folders (WEB-INF/classes, jars in WEB-INF/lib) under them.
	 */
	public static class ServletClasspathScanner extends ClasspathScanner {
		private final String markerResourceName;

		private final List<String> servletPaths;

		/**
		 * The logger argument (the caller's logger, of any logging API) is not used: the scan
		 * logs through slf4j.
		 */
		public ServletClasspathScanner(String pkg, boolean recur, boolean ignoreJars,
				Object callerLogger, String markerResourceName, List<String> servletPaths) {
			super(pkg, recur, ignoreJars);
			this.markerResourceName = markerResourceName;
			this.servletPaths = servletPaths;
		}

		@Override
		protected Set<URL> roots() throws IOException {
			Set<URL> roots = new LinkedHashSet<>();
			for (ClassLoader loader : classLoaders()) {
				Enumeration<URL> markers = loader.getResources(markerResourceName);
				while (markers.hasMoreElements()) {
					String marker = markers.nextElement().toString();
					URL root = new URL(marker.substring(0,
							marker.length() - markerResourceName.length()));
					roots.add(root);
					addServletRoots(root, roots);
				}
			}
			logger.info("Class path roots with {}: {}", markerResourceName, roots);
			return roots;
		}

		private void addServletRoots(URL root, Set<URL> roots) throws IOException {
			if (!"file".equals(root.getProtocol()) || servletPaths == null) {
				return;
			}
			for (String servletPath : servletPaths) {
				File file = new File(root.getPath(), servletPath);
				if (!file.isDirectory()) {
					continue;
				}
				if (file.getName().equals("lib")) {
					File[] jars = file.listFiles((dir, name) -> name.endsWith(".jar"));
					for (File jar : jars == null ? new File[0] : jars) {
						roots.add(jar.toURI().toURL());
					}
				} else {
					roots.add(file.toURI().toURL());
				}
			}
		}
	}
}
