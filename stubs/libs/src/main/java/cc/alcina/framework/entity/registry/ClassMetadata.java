// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.registry;

import java.io.Serializable;

/**
 * A class found by a class-path scan: its name, where it was found and when that file was last
 * modified. Scanners that record more per class extend it (CM: the subclass itself).
 */
public class ClassMetadata<CM extends ClassMetadata> implements Serializable {
	private static final long serialVersionUID = 1L;

	public String className;

	public String url;

	public long lastModified;

	public ClassMetadata() {
	}

	public ClassMetadata(String className) {
		this.className = className;
	}

	public ClassMetadata(String className, String url, long lastModified) {
		this.className = className;
		this.url = url;
		this.lastModified = lastModified;
	}

	/**
	 * Takes where and when the class was found from the scan's metadata.
	 */
	@SuppressWarnings("unchecked")
	public CM fromUrl(ClassMetadata found) {
		this.url = found.url;
		this.lastModified = found.lastModified;
		return (CM) this;
	}

	public String getClassName() {
		return this.className;
	}

	public long getLastModified() {
		return this.lastModified;
	}

	public String getUrl() {
		return this.url;
	}

	@Override
	public String toString() {
		return className;
	}
}
