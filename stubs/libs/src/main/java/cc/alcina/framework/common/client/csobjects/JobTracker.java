// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.csobjects;

import java.io.Serializable;
import java.util.Date;

import cc.alcina.framework.gwt.client.dirndl.model.Status;

/**
 * The state of a running or finished job as a client sees it: id, name,
 * times, progress, whether it is complete or cancelled, its result.
 */
public class JobTracker implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;

	private String jobName;

	private Date startTime;

	private Date endTime;

	private double percentComplete;

	private boolean complete;

	private boolean cancelled;

	private String jobResult;

	private JobResultType jobResultType;

	/**
	 * The job's outcome as a status: ERROR if it failed, WARN if it is not
	 * complete, was cancelled or finished with warnings, else OK; the reason
	 * is its result text.
	 */
	public Status.StatusReason asResultStatusReason() {
		Status status;
		if (jobResultType == JobResultType.FAIL) {
			status = Status.ERROR;
		} else if (!complete || cancelled
				|| jobResultType == JobResultType.WARN) {
			status = Status.WARN;
		} else {
			status = Status.OK;
		}
		return new Status.StatusReason(status, jobResult, jobResult);
	}

	public JobResultType getJobResultType() {
		return this.jobResultType;
	}

	public void setJobResultType(JobResultType jobResultType) {
		this.jobResultType = jobResultType;
	}

	public Date getEndTime() {
		return this.endTime;
	}

	public String getId() {
		return this.id;
	}

	public String getJobName() {
		return this.jobName;
	}

	public String getJobResult() {
		return this.jobResult;
	}

	public double getPercentComplete() {
		return this.percentComplete;
	}

	public Date getStartTime() {
		return this.startTime;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public boolean isComplete() {
		return this.complete;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public void setJobResult(String jobResult) {
		this.jobResult = jobResult;
	}

	public void setPercentComplete(double percentComplete) {
		this.percentComplete = percentComplete;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public enum JobResultType {
		OK, WARN, FAIL
	}

	/**
	 * A poll for the state of one job.
	 */
	public static class Request implements Serializable {
		private static final long serialVersionUID = 1L;

		private String id;

		public String getId() {
			return this.id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	/**
	 * The answer to a poll: the job's tracker.
	 */
	public static class Response implements Serializable {
		private static final long serialVersionUID = 1L;

		private JobTracker tracker;

		public JobTracker getTracker() {
			return this.tracker;
		}

		public void setTracker(JobTracker tracker) {
			this.tracker = tracker;
		}
	}
}
