// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Reading and writing of text and bytes: Io.read() from a class-path
 * resource or a file, Io.write() to a file. I/O failures are thrown as
 * UncheckedIOException.
 */
public class Io {
	public static ReadOp read() {
		return new ReadOp();
	}

	public static WriteOp write() {
		return new WriteOp();
	}

	public static class ReadOp {
		private Class<?> relativeTo;

		private String resourceName;

		private File file;

		private Class<?> caller;

		ReadOp() {
			caller = StackWalker
					.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
					.walk(frames -> frames
							.map(StackWalker.StackFrame::getDeclaringClass)
							.filter(c -> c != Io.class && c != ReadOp.class)
							.findFirst().orElse(Io.class));
		}

		public byte[] asBytes() {
			try (InputStream stream = asInputStream()) {
				return stream.readAllBytes();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		/**
		 * The source as a stream (the caller closes it).
		 */
		public InputStream asInputStream() {
			try {
				if (file != null) {
					return Files.newInputStream(file.toPath());
				}
				if (resourceName != null) {
					Class<?> base = relativeTo != null ? relativeTo : caller;
					URL url = base.getResource(resourceName);
					if (url == null) {
						throw new IOException("No resource " + resourceName
								+ " relative to " + base.getName());
					}
					return url.openStream();
				}
				throw new IllegalStateException("Nothing to read");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		/**
		 * The Java-serialized object the source holds.
		 */
		public Object asObject() {
			try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(
					asInputStream())) {
				return in.readObject();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}

		public String asString() {
			return new String(asBytes(), StandardCharsets.UTF_8);
		}

		public ReadOp file(File file) {
			this.file = file;
			return this;
		}

		public ReadOp path(String path) {
			return file(new File(path));
		}

		/**
		 * Resources are looked up relative to this class (by default: the
		 * class calling Io.read()).
		 */
		public ReadOp relativeTo(Class<?> clazz) {
			this.relativeTo = clazz;
			return this;
		}

		public ReadOp resource(String resourceName) {
			this.resourceName = resourceName;
			return this;
		}
	}

	public static class WriteOp {
		private byte[] bytes;

		public WriteOp bytes(byte[] bytes) {
			this.bytes = bytes;
			return this;
		}

		public WriteOp string(String string) {
			this.bytes = string.getBytes(StandardCharsets.UTF_8);
			return this;
		}

		/**
		 * Writes to the file (replacing it), creating missing parent
		 * folders.
		 */
		public void toFile(File file) {
			try {
				Path path = file.toPath();
				if (path.getParent() != null) {
					Files.createDirectories(path.getParent());
				}
				Files.write(path, bytes);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		public void toPath(String path) {
			toFile(Paths.get(path).toFile());
		}
	}
}
