// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Null-safe comparisons, conversions and string helpers.
 */
public class CommonUtils {
	/**
	 * A null Boolean counts as false.
	 */
	public static boolean bv(Boolean b) {
		return b != null && b;
	}

	public static int compareLongs(long l1, long l2) {
		return Long.compare(l1, l2);
	}

	/**
	 * Natural order with null first: null against a value gives -1, a value
	 * against null 1, two nulls 0.
	 */
	public static <T extends Comparable<? super T>> int
			compareWithNullMinusOne(T o1, T o2) {
		if (o1 == null) {
			return o2 == null ? 0 : -1;
		}
		if (o2 == null) {
			return 1;
		}
		return o1.compareTo(o2);
	}

	/**
	 * Compares the arguments in pairs (first with second, third with fourth,
	 * ...): true if every pair is equal (two nulls are equal).
	 */
	public static boolean equals(Object... pairs) {
		if (pairs.length % 2 != 0) {
			throw new IllegalArgumentException(
					"equals needs an even number of arguments");
		}
		for (int idx = 0; idx < pairs.length; idx += 2) {
			if (!Objects.equals(pairs[idx], pairs[idx + 1])) {
				return false;
			}
		}
		return true;
	}

	public static boolean equalsWithNullEquality(Object o1, Object o2) {
		return Objects.equals(o1, o2);
	}

	/**
	 * The constant named value, or null if there is none (or value is null).
	 */
	public static <E extends Enum<E>> E getEnumValueOrNull(Class<E> enumClass,
			String value) {
		return getEnumValueOrNull(enumClass, value, false, null);
	}

	/**
	 * The constant named value, or defaultValue if there is none. With
	 * withFriendlyNames the friendly form (see Ax.friendly: "cluster
	 * administrator" for CLUSTER_ADMINISTRATOR) also matches, ignoring case.
	 */
	public static <E extends Enum<E>> E getEnumValueOrNull(Class<E> enumClass,
			String value, boolean withFriendlyNames, E defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		for (E constant : enumClass.getEnumConstants()) {
			if (constant.name().equals(value)) {
				return constant;
			}
		}
		if (withFriendlyNames) {
			for (E constant : enumClass.getEnumConstants()) {
				if (Ax.friendly(constant).equalsIgnoreCase(value.trim())) {
					return constant;
				}
			}
		}
		return defaultValue;
	}

	/**
	 * True if throwable or one of its causes matches the filter.
	 */
	public static boolean hasCauseOfClass(Throwable throwable,
			java.util.function.Predicate<Throwable> filter) {
		java.util.Set<Throwable> seen = new java.util.HashSet<>();
		while (throwable != null && seen.add(throwable)) {
			if (filter.test(throwable)) {
				return true;
			}
			throwable = throwable.getCause();
		}
		return false;
	}

	public static boolean isNullOrEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNullOrEmpty(String string) {
		return string == null || string.isEmpty();
	}

	public static boolean isNotNullOrEmpty(String string) {
		return !isNullOrEmpty(string);
	}

	public static String joinWithNewlines(Collection<?> objects) {
		return objects.stream().map(String::valueOf)
				.collect(Collectors.joining("\n"));
	}

	/**
	 * A null Long counts as 0.
	 */
	public static long lv(Long l) {
		return l == null ? 0L : l;
	}

	public static String nullSafeToString(Object o) {
		return o == null ? null : o.toString();
	}

	/**
	 * Zero-padded to at least five digits: 42 gives "00042".
	 */
	public static String padFive(int number) {
		return String.format("%05d", number);
	}

	/**
	 * Rounded (half up) to the given number of decimal places; a negative
	 * precision, NaN or an infinite value is returned unchanged.
	 */
	public static double roundNumeric(double value, int decimalPlaces) {
		if (decimalPlaces < 0 || Double.isNaN(value)
				|| Double.isInfinite(value)) {
			return value;
		}
		return BigDecimal.valueOf(value)
				.setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * The noun for a count: singular for 1, else plural ("Study" gives
	 * "Studies", "Box" "Boxes", "User" "Users"); with withCount, the count
	 * goes before it ("3 Users").
	 */
	public static String pluralise(String noun, int count, boolean withCount) {
		String word = noun;
		if (count != 1 && noun != null && !noun.isEmpty()) {
			String lower = noun.toLowerCase();
			if (lower.endsWith("y") && lower.length() > 1
					&& "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
				word = noun.substring(0, noun.length() - 1) + "ies";
			} else if (lower.endsWith("s") || lower.endsWith("x")
					|| lower.endsWith("ch") || lower.endsWith("sh")) {
				word = noun + "es";
			} else {
				word = noun + "s";
			}
		}
		return withCount ? count + " " + word : word;
	}

	/**
	 * Each word with its first letter upper case and the rest lower case:
	 * "PLACE" gives "Place", "study subject" "Study Subject".
	 */
	public static String titleCase(String string) {
		if (string == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		boolean wordStart = true;
		for (char c : string.toCharArray()) {
			result.append(wordStart ? Character.toUpperCase(c)
					: Character.toLowerCase(c));
			wordStart = Character.isWhitespace(c);
		}
		return result.toString();
	}

	/**
	 * The first letter upper case, the rest unchanged: "ad hoc" gives "Ad hoc".
	 */
	public static String upperCaseFirstLetterOnly(String string) {
		if (string == null || string.isEmpty()) {
			return string;
		}
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}
	/**
	 * A camel-case name as words, the first capitalised: "studySubject" and
	 * "StudySubject" give "Study subject" (runs of capitals stay together).
	 */
	public static String deInfix(String string) {
		if (string == null || string.isEmpty()) {
			return string;
		}
		StringBuilder result = new StringBuilder();
		for (int idx = 0; idx < string.length(); idx++) {
			char c = string.charAt(idx);
			boolean wordStart = idx > 0 && Character.isUpperCase(c)
					&& (!Character.isUpperCase(string.charAt(idx - 1))
							|| (idx + 1 < string.length() && Character
									.isLowerCase(string.charAt(idx + 1))));
			if (wordStart) {
				result.append(' ');
			}
			boolean inAcronym = Character.isUpperCase(c)
					&& ((idx + 1 < string.length()
							&& Character.isUpperCase(string.charAt(idx + 1)))
							|| (idx > 0 && Character
									.isUpperCase(string.charAt(idx - 1))
									&& !wordStart));
			result.append(idx == 0 ? Character.toUpperCase(c)
					: inAcronym ? c : Character.toLowerCase(c));
		}
		return result.toString();
	}

	/**
	 * The index in source (from sourceOffset, sourceCount bytes) of the first
	 * occurrence of target (from targetOffset, targetCount bytes), searching
	 * from fromIndex; -1 if there is none.
	 */
	public static int indexOf(byte[] source, int sourceOffset, int sourceCount,
			byte[] target, int targetOffset, int targetCount, int fromIndex) {
		if (fromIndex >= sourceCount) {
			return targetCount == 0 ? sourceCount : -1;
		}
		if (fromIndex < 0) {
			fromIndex = 0;
		}
		if (targetCount == 0) {
			return fromIndex;
		}
		int max = sourceCount - targetCount;
		outer: for (int idx = fromIndex; idx <= max; idx++) {
			for (int j = 0; j < targetCount; j++) {
				if (source[sourceOffset + idx + j] != target[targetOffset
						+ j]) {
					continue outer;
				}
			}
			return idx;
		}
		return -1;
	}

	/**
	 * The first throwable of the class (or a subclass) in the cause chain,
	 * starting with the throwable itself; null if none.
	 */
	public static <T extends Throwable> T extractCauseOfClass(Throwable throwable, Class<T> causeClass) {
		java.util.Set<Throwable> seen = new java.util.HashSet<>();
		for (Throwable cause = throwable; cause != null && seen.add(cause); cause = cause.getCause()) {
			if (causeClass.isInstance(cause)) {
				return causeClass.cast(cause);
			}
		}
		return null;
	}

	/**
	 * The list without repeated elements (by equals), in first-seen order.
	 */
	public static <T> java.util.List<T> dedupe(java.util.List<T> list) {
		return new java.util.ArrayList<>(new java.util.LinkedHashSet<>(list));
	}
}
