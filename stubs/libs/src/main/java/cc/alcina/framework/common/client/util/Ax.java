// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.function.Supplier;

/**
 * Short helpers used throughout the code: string blank checks, formatting,
 * console output and null-safe lengths.
 */
public class Ax {
	public static String blankTo(String string, String defaultValue) {
		return isBlank(string) ? defaultValue : string;
	}

	public static String blankTo(String string,
			Supplier<String> defaultSupplier) {
		return isBlank(string) ? defaultSupplier.get() : string;
	}

	public static String blankToEmpty(String string) {
		return isBlank(string) ? "" : string;
	}

	/**
	 * Date and time as MM/dd/yyyy HH:mm:ss (the slash form of DateStyle.MD_DATE_SLASH
	 * plus the time); null gives null.
	 */
	public static String dateTimeSlash(Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(date);
	}

	public static void err(String template, Object... args) {
		System.err.println(format(template, args));
	}

	/**
	 * The first element in iteration order, or null for a null or empty
	 * collection.
	 */
	public static <T> T first(Collection<T> collection) {
		if (collection == null) {
			return null;
		}
		Iterator<T> itr = collection.iterator();
		return itr.hasNext() ? itr.next() : null;
	}

	/**
	 * String.format; with no arguments the template is returned as is.
	 */
	public static String format(String template, Object... args) {
		if (args == null || args.length == 0) {
			return template;
		}
		return String.format(template, args);
	}

	private static volatile boolean test;

	/**
	 * True while running under a test harness (which calls setTest(true)).
	 */
	public static boolean isTest() {
		return test;
	}

	public static void setTest(boolean test) {
		Ax.test = test;
	}

	/**
	 * A RuntimeException whose message is the formatted template (for the
	 * caller to throw).
	 */
	public static RuntimeException runtimeException(String template,
			Object... args) {
		return new RuntimeException(format(template, args));
	}

	/**
	 * Readable form of a value: an enum constant becomes lower case words
	 * (CLUSTER_ADMINISTRATOR gives "cluster administrator", ad_hoc gives
	 * "ad hoc"); other objects give toString(); null gives "".
	 */
	public static String friendly(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof Enum) {
			return ((Enum<?>) o).name().replace('_', ' ').toLowerCase();
		}
		return o.toString();
	}

	public static boolean isBlank(String string) {
		return string == null || string.trim().isEmpty();
	}

	public static int length(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}

	public static int length(double[] array) {
		return array == null ? 0 : array.length;
	}

	public static int length(int[] array) {
		return array == null ? 0 : array.length;
	}

	public static int length(long[] array) {
		return array == null ? 0 : array.length;
	}

	public static int length(Object[] array) {
		return array == null ? 0 : array.length;
	}

	public static int length(String string) {
		return string == null ? 0 : string.length();
	}

	public static boolean notBlank(String string) {
		return !isBlank(string);
	}

	public static void out(String template, Object... args) {
		System.out.println(format(template, args));
	}
	/**
	 * Prints the exception's class and message (not its stack) to stderr.
	 */
	public static void simpleExceptionOut(Throwable throwable) {
		System.err.println(throwable.getClass().getSimpleName() + ": "
				+ throwable.getMessage());
	}
}
