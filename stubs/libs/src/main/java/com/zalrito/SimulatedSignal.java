// Stand-in for what the sensors of the maker's hardware measure (a device that is not rebuilt; see SimulatedHardware): written from the callers in this project.
package com.zalrito;

import java.util.Random;

/**
 * The motion a simulated sensor measures, as a function of time: gravity on
 * the sensor's vertical axis, a gait-like movement (stride harmonics at a
 * cadence of its own) and noise, all drawn from a seed made of the sensor's
 * case id and placement label. Sensors on a foot move most, those on the
 * trunk least; left and right step half a stride apart. The same sensor and
 * label give the same samples for the same times (streamed or logged).
 */
public class SimulatedSignal {
	public static final double GRAVITY = 9.80665;

	private final double strideHz;

	private final double amplitude;

	private final double phase;

	private final double[] axisWeights = new double[3];

	private final double[] field = new double[3];

	private final long seed;

	public SimulatedSignal(String caseId, String label) {
		String placement = label == null ? "" : label.toLowerCase();
		seed = ((long) caseId.hashCode() << 32) ^ placement.hashCode();
		Random random = new Random(seed);
		strideHz = 0.8 + 0.3 * random.nextDouble();
		double scale = placement.contains("foot") || placement.contains("ankle") ? 1.0
				: placement.contains("wrist") || placement.contains("arm") ? 0.6 : 0.3;
		amplitude = scale * (3 + 2 * random.nextDouble());
		phase = (placement.contains("right") ? Math.PI : 0) + 0.2 * random.nextDouble();
		for (int axis = 0; axis < 3; axis++) {
			axisWeights[axis] = 0.5 + random.nextDouble();
			field[axis] = 10 + 40 * random.nextDouble();
		}
	}

	/**
	 * The sample at the time (microseconds since 1970-01-01 UTC): out[0..2]
	 * acceleration (m/s^2), out[3..5] angular rate (rad/s), out[6..8]
	 * magnetic field (microtesla).
	 */
	public void sample(long timeMicros, double[] out) {
		double t = timeMicros / 1e6;
		double angle = 2 * Math.PI * strideHz * t + phase;
		double step = Math.sin(angle) + 0.5 * Math.sin(2 * angle + 0.3) + 0.25 * Math.sin(3 * angle + 0.7);
		double turn = Math.cos(angle) + 0.3 * Math.cos(2 * angle);
		Random noise = new Random(seed ^ (timeMicros * 0x9E3779B97F4A7C15L));
		out[0] = GRAVITY + amplitude * axisWeights[0] * step + 0.05 * noise.nextGaussian();
		out[1] = 0.4 * amplitude * axisWeights[1] * turn + 0.05 * noise.nextGaussian();
		out[2] = 0.6 * amplitude * axisWeights[2] * step * turn + 0.05 * noise.nextGaussian();
		out[3] = 0.3 * amplitude * axisWeights[0] * turn + 0.01 * noise.nextGaussian();
		out[4] = 0.2 * amplitude * axisWeights[1] * step + 0.01 * noise.nextGaussian();
		out[5] = 0.1 * amplitude * axisWeights[2] * turn + 0.01 * noise.nextGaussian();
		double sway = 0.1 * Math.sin(angle / 4);
		out[6] = field[0] * Math.cos(sway) + 0.2 * noise.nextGaussian();
		out[7] = field[1] * Math.sin(sway + 0.5) + 0.2 * noise.nextGaussian();
		out[8] = field[2] + 0.2 * noise.nextGaussian();
	}
}
