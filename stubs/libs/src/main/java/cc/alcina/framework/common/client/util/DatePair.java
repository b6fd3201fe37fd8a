// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A date range: d1 is the start, d2 the end; either may be null (open).
 */
public class DatePair implements Serializable {
	private static final long serialVersionUID = 1L;

	public Date d1;

	public Date d2;

	public DatePair() {
	}

	public DatePair(Date d1, Date d2) {
		this.d1 = d1;
		this.d2 = d2;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DatePair) {
			DatePair o = (DatePair) obj;
			return Objects.equals(d1, o.d1) && Objects.equals(d2, o.d2);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(d1, d2);
	}

	@Override
	public String toString() {
		return Ax.format("%s - %s", d1, d2);
	}
}
