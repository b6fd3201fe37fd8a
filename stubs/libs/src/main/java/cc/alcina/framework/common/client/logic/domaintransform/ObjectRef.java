// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import java.io.Serializable;

/**
 * A reference to a domain object by class name, id and local id.
 */
public class ObjectRef implements Serializable {
	private static final long serialVersionUID = 1L;

	private String className;

	private long id;

	private long localId;

	public String getClassName() {
		return this.className;
	}

	public long getId() {
		return this.id;
	}

	public long getLocalId() {
		return this.localId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}
}
