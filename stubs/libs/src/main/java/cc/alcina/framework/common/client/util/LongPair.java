// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.io.Serializable;

/**
 * A range of longs, l1 (start) to l2 (end), e.g. byte offsets in a file.
 */
public class LongPair implements Serializable {
	private static final long serialVersionUID = 1L;

	public long l1;

	public long l2;

	public LongPair() {
	}

	public LongPair(long l1, long l2) {
		this.l1 = l1;
		this.l2 = l2;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LongPair) {
			LongPair o = (LongPair) obj;
			return l1 == o.l1 && l2 == o.l2;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(l1) * 31 + Long.hashCode(l2);
	}

	/**
	 * l2 - l1: for [10, 25) this is 15.
	 */
	public long length() {
		return l2 - l1;
	}

	@Override
	public String toString() {
		return Ax.format("[%s,%s]", l1, l2);
	}
}
