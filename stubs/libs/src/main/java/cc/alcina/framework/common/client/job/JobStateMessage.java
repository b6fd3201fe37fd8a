// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.job;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * A stored message about the state of a job's processing.
 */
public abstract class JobStateMessage extends Entity<JobStateMessage> {
	private static final long serialVersionUID = 1L;

	private String processStateSerialized;

	public String getProcessStateSerialized() {
		return this.processStateSerialized;
	}

	public void setProcessStateSerialized(String processStateSerialized) {
		String old_processStateSerialized = this.processStateSerialized;
		this.processStateSerialized = processStateSerialized;
		propertyChangeSupport().firePropertyChange("processStateSerialized",
				old_processStateSerialized, processStateSerialized);
	}
}
