// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import javax.persistence.MappedSuperclass;
import cc.alcina.framework.common.client.logic.domain.VersionableEntity;

/**
 * An installation of a client, known by its instance id (the application's
 * mapped subclass declares the rest).
 */
@MappedSuperclass
public abstract class Iid extends VersionableEntity<Iid> {
	private static final long serialVersionUID = 1L;

	private String instanceId;

	/**
	 * The installation's own identifier (unique per installation).
	 */
	public String getInstanceId() {
		return this.instanceId;
	}

	public void setInstanceId(String instanceId) {
		String old_instanceId = this.instanceId;
		this.instanceId = instanceId;
		propertyChangeSupport().firePropertyChange("instanceId", old_instanceId, instanceId);
	}
}
