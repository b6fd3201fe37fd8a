// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.registry;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of a class-path scan, by class name (serializable, so a scan can be saved and loaded
 * later).
 */
public class ClassMetadataCache<T extends ClassMetadata> implements Serializable {
	private static final long serialVersionUID = 1L;

	public final Map<String, T> classData = new LinkedHashMap<>();

	public void add(T metadata) {
		classData.put(metadata.getClassName(), metadata);
	}

	public void addAll(ClassMetadataCache<? extends T> other) {
		other.classData.values().forEach(this::add);
	}

	public Collection<String> classNames() {
		return classData.keySet();
	}

	public int size() {
		return classData.size();
	}
}
