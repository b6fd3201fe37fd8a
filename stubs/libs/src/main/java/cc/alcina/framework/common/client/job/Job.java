// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.job;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * A stored unit of work: its task, state, result and log (all serialized as
 * text).
 */
public abstract class Job extends Entity<Job> {
	private static final long serialVersionUID = 1L;

	private String taskSerialized;

	private String processStateSerialized;

	private String resultSerialized;

	private String largeResultSerialized;

	private String log;

	public String getLargeResultSerialized() {
		return this.largeResultSerialized;
	}

	public String getLog() {
		return this.log;
	}

	public String getProcessStateSerialized() {
		return this.processStateSerialized;
	}

	public String getResultSerialized() {
		return this.resultSerialized;
	}

	public String getTaskSerialized() {
		return this.taskSerialized;
	}

	public void setLargeResultSerialized(String largeResultSerialized) {
		String old_largeResultSerialized = this.largeResultSerialized;
		this.largeResultSerialized = largeResultSerialized;
		propertyChangeSupport().firePropertyChange("largeResultSerialized",
				old_largeResultSerialized, largeResultSerialized);
	}

	public void setLog(String log) {
		String old_log = this.log;
		this.log = log;
		propertyChangeSupport().firePropertyChange("log", old_log, log);
	}

	public void setProcessStateSerialized(String processStateSerialized) {
		String old_processStateSerialized = this.processStateSerialized;
		this.processStateSerialized = processStateSerialized;
		propertyChangeSupport().firePropertyChange("processStateSerialized",
				old_processStateSerialized, processStateSerialized);
	}

	public void setResultSerialized(String resultSerialized) {
		String old_resultSerialized = this.resultSerialized;
		this.resultSerialized = resultSerialized;
		propertyChangeSupport().firePropertyChange("resultSerialized",
				old_resultSerialized, resultSerialized);
	}

	public void setTaskSerialized(String taskSerialized) {
		String old_taskSerialized = this.taskSerialized;
		this.taskSerialized = taskSerialized;
		propertyChangeSupport().firePropertyChange("taskSerialized",
				old_taskSerialized, taskSerialized);
	}

	/**
	 * Decides, for a job's client-instance references (creator, performer),
	 * which are loaded into the domain store: those of the given client
	 * instance id (or all, if none is set).
	 */
	public static class ClientInstanceLoadOracle {
		private long clientInstanceId;

		public long getClientInstanceId() {
			return this.clientInstanceId;
		}

		public void setClientInstanceId(long clientInstanceId) {
			this.clientInstanceId = clientInstanceId;
		}

		public boolean test(Entity clientInstance) {
			return clientInstanceId == 0 || clientInstance == null
					|| clientInstance.getId() == clientInstanceId;
		}
	}
}
