// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * A pair of ints (e.g. done / total of a progress).
 */
public class IntPair implements Serializable {
	private static final long serialVersionUID = 1L;

	public int i1;

	public int i2;

	public IntPair() {
	}

	public IntPair(int i1, int i2) {
		this.i1 = i1;
		this.i2 = i2;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IntPair && ((IntPair) obj).i1 == i1 && ((IntPair) obj).i2 == i2;
	}

	@Override
	public int hashCode() {
		return Objects.hash(i1, i2);
	}

	@Override
	public String toString() {
		return i1 + "," + i2;
	}
}
