// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Transforms committed (by others) since a commit position, and the position
 * they bring the receiver to.
 */
public class DomainUpdate implements Serializable {
	private static final long serialVersionUID = 1L;

	private DomainTransformCommitPosition commitPosition;

	private List<DomainTransformEvent> transforms = new ArrayList<>();

	public DomainTransformCommitPosition getCommitPosition() {
		return this.commitPosition;
	}

	public List<DomainTransformEvent> getTransforms() {
		return this.transforms;
	}

	public void setCommitPosition(DomainTransformCommitPosition commitPosition) {
		this.commitPosition = commitPosition;
	}

	public void setTransforms(List<DomainTransformEvent> transforms) {
		this.transforms = transforms;
	}

	/**
	 * A point in the sequence of committed transforms: the id of the last
	 * commit (transaction) and when it was made.
	 */
	public static class DomainTransformCommitPosition
			implements Serializable, Comparable<DomainTransformCommitPosition> {
		private static final long serialVersionUID = 1L;

		private long commitRequestId;

		private Date commitTimestamp;

		public DomainTransformCommitPosition() {
		}

		public DomainTransformCommitPosition(long commitRequestId,
				Date commitTimestamp) {
			this.commitRequestId = commitRequestId;
			this.commitTimestamp = commitTimestamp;
		}

		@Override
		public int compareTo(DomainTransformCommitPosition o) {
			return Long.compare(commitRequestId, o.commitRequestId);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof DomainTransformCommitPosition
					&& ((DomainTransformCommitPosition) obj).commitRequestId == commitRequestId;
		}

		public long getCommitRequestId() {
			return this.commitRequestId;
		}

		public Date getCommitTimestamp() {
			return this.commitTimestamp;
		}

		@Override
		public int hashCode() {
			return Long.hashCode(commitRequestId);
		}

		public void setCommitRequestId(long commitRequestId) {
			this.commitRequestId = commitRequestId;
		}

		public void setCommitTimestamp(Date commitTimestamp) {
			this.commitTimestamp = commitTimestamp;
		}

		@Override
		public String toString() {
			return commitRequestId + " @ " + commitTimestamp;
		}
	}

	/**
	 * Tells where this process is in the sequence of domain changes. In a
	 * client the current transaction id is the number of transforms the
	 * TransformManager has applied (0 before any): it changes whenever the
	 * domain does.
	 */
	public static class DomainTransformCommitPositionProvider {
		public long getCurrentTransactionId() {
			return TransformManager.has()
					? TransformManager.get().getTransformCount()
					: 0;
		}

		public DomainTransformCommitPosition getPosition() {
			return new DomainTransformCommitPosition(getCurrentTransactionId(),
					new Date());
		}
	}
}
