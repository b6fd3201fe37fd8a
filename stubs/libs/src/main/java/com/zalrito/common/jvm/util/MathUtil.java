// Stand-in for the maker's library class com.zalrito.common.jvm.util.MathUtil (not published): written from its callers in this project.
package com.zalrito.common.jvm.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Rounding and formatting of metric values to a number of decimals (half up); a negative
 * precision leaves values as they are.
 */
public class MathUtil {
	public static double[] getNonNanArray(double[] values) {
		if (values == null) {
			return new double[0];
		}
		return Arrays.stream(values).filter(v -> !Double.isNaN(v)).toArray();
	}

	/**
	 * The value with exactly precision decimals ("1.50" for 1.5 and 2); NaN gives "" when
	 * treatNanAsEmptyString, else "NaN"; infinities give their Java text.
	 */
	public static String getStringToDecimalPrecision(double value, int precision,
			boolean treatNanAsEmptyString) {
		if (Double.isNaN(value)) {
			return treatNanAsEmptyString ? "" : "NaN";
		}
		if (Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		if (precision < 0) {
			return BigDecimal.valueOf(value).toPlainString();
		}
		return BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP)
				.toPlainString();
	}

	public static double roundToDecimalPrecision(double value, int precision) {
		if (precision < 0 || Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP)
				.doubleValue();
	}

	public static double[] roundToDecimalPrecision(double[] values, int precision) {
		if (values == null) {
			return null;
		}
		return Arrays.stream(values).map(v -> roundToDecimalPrecision(v, precision))
				.toArray();
	}

	public static List<Double> roundToDecimalPrecision(List<Double> values, int precision) {
		return values.stream().map(v -> v == null ? null : roundToDecimalPrecision(v, precision))
				.collect(Collectors.toList());
	}
}
