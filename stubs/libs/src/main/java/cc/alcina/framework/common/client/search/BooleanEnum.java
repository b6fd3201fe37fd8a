// Stand-in for the alcina framework enum of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

/**
 * A yes/no choice as an enum (so it can be offered like other enum values).
 */
public enum BooleanEnum {
	TRUE, FALSE;

	public static BooleanEnum fromBoolean(boolean b) {
		return b ? TRUE : FALSE;
	}

	public boolean toBoolean() {
		return this == TRUE;
	}
}
