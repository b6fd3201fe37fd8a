// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * A stored reference to a domain class (its name, with an id), so that
 * stored transforms can name classes by id. ClassRefs known to this process
 * are looked up by class with forClass().
 */
@MappedSuperclass
public class ClassRef extends Entity<ClassRef> {
	private static final long serialVersionUID = 1L;

	private static final Map<String, ClassRef> byClassName = new ConcurrentHashMap<>();

	private long id;

	private String refClassName;

	private boolean persistent = true;

	/**
	 * The known ClassRef for the class (null for a null class or a class no
	 * ClassRef was added for).
	 */
	public static ClassRef forClass(Class clazz) {
		return clazz == null ? null : byClassName.get(clazz.getName());
	}

	public static ClassRef forName(String className) {
		return className == null ? null : byClassName.get(className);
	}

	public static void add(Collection<? extends ClassRef> refs) {
		refs.forEach(ClassRef::add);
	}

	public static void add(ClassRef ref) {
		if (ref != null && ref.getRefClassName() != null) {
			byClassName.put(ref.getRefClassName(), ref);
		}
	}

	public static Collection<ClassRef> all() {
		return byClassName.values();
	}

	@Override
	@Transient
	public long getId() {
		return this.id;
	}

	@Transient
	public Class getRefClass() {
		return DomainTransformEvent.classForName(refClassName);
	}

	public String getRefClassName() {
		return this.refClassName;
	}

	public boolean isPersistent() {
		return this.persistent;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public void setRefClass(Class refClass) {
		setRefClassName(refClass == null ? null : refClass.getName());
	}

	public void setRefClassName(String refClassName) {
		String old_refClassName = this.refClassName;
		this.refClassName = refClassName;
		propertyChangeSupport().firePropertyChange("refClassName",
				old_refClassName, refClassName);
	}
}
