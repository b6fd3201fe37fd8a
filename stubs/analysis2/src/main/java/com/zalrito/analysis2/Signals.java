// Stand-in for the maker's analysis programs <install>/analysis2/Analyze* (not here): plain signal statistics used
// by the stand-in program (see Analyze).
package com.zalrito.analysis2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plain statistics and signal helpers on sampled signals (arrays of equal length, sample period dt in
 * seconds).
 */
class Signals {
	static double mean(double[] x) {
		double sum = 0;
		for (double v : x) {
			sum += v;
		}
		return x.length == 0 ? Double.NaN : sum / x.length;
	}

	static double std(double[] x) {
		if (x.length < 2) {
			return x.length == 0 ? Double.NaN : 0;
		}
		double m = mean(x), sum = 0;
		for (double v : x) {
			sum += (v - m) * (v - m);
		}
		return Math.sqrt(sum / (x.length - 1));
	}

	static double rms(double[] x) {
		double sum = 0;
		for (double v : x) {
			sum += v * v;
		}
		return x.length == 0 ? Double.NaN : Math.sqrt(sum / x.length);
	}

	static double max(double[] x) {
		return Arrays.stream(x).max().orElse(Double.NaN);
	}

	static double min(double[] x) {
		return Arrays.stream(x).min().orElse(Double.NaN);
	}

	static double range(double[] x) {
		return max(x) - min(x);
	}

	static double maxAbs(double[] x) {
		return Arrays.stream(x).map(Math::abs).max().orElse(Double.NaN);
	}

	static double median(double[] x) {
		if (x.length == 0) {
			return Double.NaN;
		}
		double[] sorted = x.clone();
		Arrays.sort(sorted);
		int n = sorted.length;
		return n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2;
	}

	static double[] demean(double[] x) {
		double m = mean(x);
		return Arrays.stream(x).map(v -> v - m).toArray();
	}

	static double[] slice(double[] x, int from, int to) {
		return Arrays.copyOfRange(x, Math.max(0, from), Math.min(x.length, Math.max(from, to)));
	}

	/** Centred moving average over about window seconds. */
	static double[] smooth(double[] x, double dt, double window) {
		int half = Math.max(0, (int) Math.round(window / dt / 2));
		double[] result = new double[x.length];
		double[] cumulative = new double[x.length + 1];
		for (int i = 0; i < x.length; i++) {
			cumulative[i + 1] = cumulative[i] + x[i];
		}
		for (int i = 0; i < x.length; i++) {
			int from = Math.max(0, i - half), to = Math.min(x.length, i + half + 1);
			result[i] = (cumulative[to] - cumulative[from]) / (to - from);
		}
		return result;
	}

	/** Cumulative trapezoidal integral, starting at 0. */
	static double[] integrate(double[] x, double dt) {
		double[] result = new double[x.length];
		for (int i = 1; i < x.length; i++) {
			result[i] = result[i - 1] + (x[i - 1] + x[i]) * dt / 2;
		}
		return result;
	}

	/** Removes the straight line through the first and last sample, so both become 0. */
	static double[] detrend(double[] x) {
		int n = x.length;
		double[] result = new double[n];
		for (int i = 0; i < n; i++) {
			double line = n < 2 ? x[0] : x[0] + (x[n - 1] - x[0]) * i / (n - 1);
			result[i] = x[i] - line;
		}
		return result;
	}

	static double[] derivative(double[] x, double dt) {
		double[] result = new double[Math.max(0, x.length - 1)];
		for (int i = 0; i < result.length; i++) {
			result[i] = (x[i + 1] - x[i]) / dt;
		}
		return result;
	}

	/**
	 * Indices of local maxima above threshold, at least minDistance samples apart (the higher one
	 * wins).
	 */
	static List<Integer> peaks(double[] x, double threshold, int minDistance) {
		List<Integer> candidates = new ArrayList<>();
		for (int i = 1; i < x.length - 1; i++) {
			if (x[i] > threshold && x[i] >= x[i - 1] && x[i] > x[i + 1]) {
				candidates.add(i);
			}
		}
		List<Integer> result = new ArrayList<>();
		for (int index : candidates) {
			if (!result.isEmpty() && index - result.get(result.size() - 1) < minDistance) {
				int last = result.get(result.size() - 1);
				if (x[index] > x[last]) {
					result.set(result.size() - 1, index);
				}
				continue;
			}
			result.add(index);
		}
		return result;
	}

	static int argMin(double[] x, int from, int to) {
		int best = -1;
		for (int i = Math.max(0, from); i < Math.min(x.length, to); i++) {
			if (best < 0 || x[i] < x[best]) {
				best = i;
			}
		}
		return best;
	}

	/**
	 * One-sided power spectrum of the de-meaned signal (zero padded to a power of two):
	 * [0] = frequencies in Hz, [1] = power.
	 */
	static double[][] powerSpectrum(double[] x, double dt) {
		int n = 1;
		while (n < x.length) {
			n <<= 1;
		}
		double[] re = new double[n], im = new double[n];
		double[] centred = demean(x);
		System.arraycopy(centred, 0, re, 0, centred.length);
		fft(re, im);
		int half = n / 2 + 1;
		double[][] result = new double[2][half];
		for (int k = 0; k < half; k++) {
			result[0][k] = k / (n * dt);
			result[1][k] = (re[k] * re[k] + im[k] * im[k]) / n;
		}
		return result;
	}

	/** In-place radix-2 FFT; the length must be a power of two. */
	static void fft(double[] re, double[] im) {
		int n = re.length;
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) {
				j ^= bit;
			}
			j ^= bit;
			if (i < j) {
				double t = re[i];
				re[i] = re[j];
				re[j] = t;
				t = im[i];
				im[i] = im[j];
				im[j] = t;
			}
		}
		for (int length = 2; length <= n; length <<= 1) {
			double angle = -2 * Math.PI / length;
			for (int i = 0; i < n; i += length) {
				for (int k = 0; k < length / 2; k++) {
					double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
					int a = i + k, b = i + k + length / 2;
					double xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
					re[b] = re[a] - xr;
					im[b] = im[a] - xi;
					re[a] += xr;
					im[a] += xi;
				}
			}
		}
	}

	/** Spectral moment sum(f^k * P(f)). */
	static double moment(double[][] spectrum, int k) {
		double sum = 0;
		for (int i = 0; i < spectrum[0].length; i++) {
			sum += Math.pow(spectrum[0][i], k) * spectrum[1][i];
		}
		return sum;
	}
}
