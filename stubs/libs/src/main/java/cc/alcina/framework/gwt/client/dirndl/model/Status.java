// Stand-in for the alcina framework enum of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.model;

import java.io.Serializable;
import java.util.function.Function;

/**
 * A traffic-light status shown by the admin client (e.g. of a cluster
 * instance's recent jobs). The registered StatusTransform gives its colour.
 */
public enum Status {
	OK, WARN, ERROR;

	/**
	 * A status with the reason for it: a short form and a description.
	 */
	public static class StatusReason implements Serializable {
		private static final long serialVersionUID = 1L;

		private Status status;

		private String reason;

		private String description;

		public StatusReason() {
		}

		public StatusReason(Status status, String reason, String description) {
			this.status = status;
			this.reason = reason;
			this.description = description;
		}

		public String getDescription() {
			return this.description;
		}

		public String getReason() {
			return this.reason;
		}

		public Status getStatus() {
			return this.status;
		}

		@Override
		public String toString() {
			return status + (description == null ? "" : " - " + description);
		}
	}

	/**
	 * Registry key: renders a status (e.g. as a CSS colour).
	 */
	public interface StatusTransform extends Function<Status, String> {
	}
}
