// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

/**
 * Builds a string from parts, putting the separator (if one is set) between
 * parts, and lines, putting a newline between them.
 */
public class FormatBuilder {
	/**
	 * "key1=value1, key2=value2" from alternating keys and values.
	 */
	public static String keyValues(Object... keyValues) {
		if (keyValues.length % 2 != 0) {
			throw new IllegalArgumentException(
					"keyValues needs an even number of arguments");
		}
		FormatBuilder builder = new FormatBuilder().separator(", ");
		for (int idx = 0; idx < keyValues.length; idx += 2) {
			builder.append(
					Ax.format("%s=%s", keyValues[idx], keyValues[idx + 1]));
		}
		return builder.toString();
	}

	private final StringBuilder builder = new StringBuilder();

	private String separator = "";

	/**
	 * Appends String.valueOf(o), after the separator if something was already
	 * appended.
	 */
	public FormatBuilder append(Object o) {
		if (builder.length() > 0) {
			builder.append(separator);
		}
		builder.append(String.valueOf(o));
		return this;
	}

	/**
	 * Appends o only if nothing has been appended yet.
	 */
	public FormatBuilder appendIfBuilderEmpty(Object o) {
		if (builder.length() == 0) {
			append(o);
		}
		return this;
	}

	/**
	 * Appends each object that is not null and not blank, skipping the others:
	 * with separator " ", ("Ann", null) gives "Ann".
	 */
	public FormatBuilder appendIfNotBlank(Object... objects) {
		for (Object o : objects) {
			if (o != null && Ax.notBlank(o.toString())) {
				append(o);
			}
		}
		return this;
	}

	/**
	 * Appends the formatted text as a line: a newline goes before it unless it
	 * is the first thing appended.
	 */
	public FormatBuilder line(String template, Object... args) {
		if (builder.length() > 0) {
			builder.append("\n");
		}
		builder.append(Ax.format(template, args));
		return this;
	}

	public FormatBuilder separator(String separator) {
		this.separator = separator == null ? "" : separator;
		return this;
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
