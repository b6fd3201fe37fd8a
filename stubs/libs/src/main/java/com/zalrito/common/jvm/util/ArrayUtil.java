// Stand-in for the maker's library class com.zalrito.common.jvm.util.ArrayUtil (not published): written from its callers in this project.
package com.zalrito.common.jvm.util;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Array helpers for metric exports: concatenation, mean, sample standard deviation and the
 * element-wise percent difference of two sides.
 */
public class ArrayUtil {
	/**
	 * NaN for an empty array.
	 */
	public static double arrayMean(double[] values) {
		return Arrays.stream(values).average().orElse(Double.NaN);
	}

	/**
	 * The concatenation of the arrays, in order, as an array of their component type.
	 */
	public static <T> T[] arrayMergeGeneric(T[][] arrays) {
		int length = Arrays.stream(arrays).mapToInt(a -> a.length).sum();
		T[] result = (T[]) Array.newInstance(arrays.getClass().getComponentType()
				.getComponentType(), length);
		int offset = 0;
		for (T[] array : arrays) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}

	/**
	 * Sample standard deviation (n - 1); NaN for an empty array, 0 for one value.
	 */
	public static double arrayStdev(double[] values) {
		if (values.length == 0) {
			return Double.NaN;
		}
		if (values.length == 1) {
			return 0;
		}
		double mean = arrayMean(values);
		double sum = Arrays.stream(values).map(v -> (v - mean) * (v - mean)).sum();
		return Math.sqrt(sum / (values.length - 1));
	}

	/**
	 * For each index present in both: 100 * (a - b) / ((a + b) / 2).
	 */
	public static double[] percentDifference(double[] a, double[] b) {
		int n = Math.min(a.length, b.length);
		double[] result = new double[n];
		for (int i = 0; i < n; i++) {
			result[i] = 100 * (a[i] - b[i]) / ((a[i] + b[i]) / 2);
		}
		return result;
	}
}
