// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.registry;

import java.io.Serializable;

/**
 * A class found by a class-path scan: its name, where it was found and when that file was last
 * modified.
 */
public class ClassMetadata implements Serializable {
	private static final long serialVersionUID = 1L;

	private String className;

	private String url;

	private long lastModified;

	public ClassMetadata() {
	}

	public ClassMetadata(String className, String url, long lastModified) {
		this.className = className;
		this.url = url;
		this.lastModified = lastModified;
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
