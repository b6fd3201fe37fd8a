// Stand-in for the maker's analysis programs <install>/analysis2/Analyze* (not here): the measures and events the
// stand-in program computes from the sensor signals (see Analyze).
package com.zalrito.analysis2;

import com.zalrito.analysis2.Recording.Sensor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes, from the sensors present, every measure and event the program knows, by the path of
 * its metric definition. A result holds one row per side (left, right) or a single row, with
 * the time (seconds from the start of the recording) each value belongs to. Plain statistics:
 * gait events from the peaks and troughs of each foot's pitch rate, stride kinematics by
 * integrating the acceleration between initial contacts, postural sway from the horizontal
 * accelerations of the lumbar sensor, turns from its yaw rate, transitions from its tilt.
 */
class Measures {
	static class Result {
		final double[][] values;

		final double[][] times;

		Result(double[][] values, double[][] times) {
			this.values = values;
			this.times = times;
		}

		static Result of(List<double[]> rows) {
			double[][] values = new double[1][rows.size()], times = new double[1][rows.size()];
			for (int i = 0; i < rows.size(); i++) {
				times[0][i] = rows.get(i)[0];
				values[0][i] = rows.get(i)[1];
			}
			return new Result(values, times);
		}

		static Result one(double time, double value) {
			return new Result(new double[][] { { value } }, new double[][] { { time } });
		}
	}

	static final String GAIT = "/Measures/Gait/Lower Limb/";

	static final String SWAY = "/Measures/Postural Sway/Lumbar Spine/";

	final Recording recording;

	final Map<String, Result> results = new LinkedHashMap<>();

	/** Per foot (LEFT_FOOT, RIGHT_FOOT): sample indices of toe-off, mid-swing and initial contact. */
	final Map<String, Foot> feet = new LinkedHashMap<>();

	Measures(Recording recording) {
		this.recording = recording;
	}

	static class Foot {
		Sensor sensor;

		double[] pitchRate;

		List<Integer> toeOff = new ArrayList<>(), midSwing = new ArrayList<>(), contact = new ArrayList<>();

		double t(int index) {
			return sensor.offset + sensor.time[index];
		}
	}

	Map<String, Result> compute() {
		for (String side : new String[] { "LEFT_FOOT", "RIGHT_FOOT" }) {
			if (recording.has(List.of(side))) {
				feet.put(side, foot(recording.get(side)));
			}
		}
		if (feet.size() == 2) {
			gait();
			upperLimb();
			apa();
		}
		trunk("LUMBAR", "/Measures/Gait/Lumbar/");
		trunk("STERNUM", "/Measures/Gait/Trunk/");
		if (recording.has(List.of("LUMBAR"))) {
			sway(recording.get("LUMBAR"));
			turns(recording.get("LUMBAR"));
			transitions(recording.get("LUMBAR"));
		}
		return results;
	}

	/** Gait events of a foot from its pitch rate (the gyroscope axis of largest variance). */
	static Foot foot(Sensor sensor) {
		Foot foot = new Foot();
		foot.sensor = sensor;
		int axis = 0;
		for (int a = 1; a < 3; a++) {
			if (Signals.std(sensor.gyro[a]) > Signals.std(sensor.gyro[axis])) {
				axis = a;
			}
		}
		double[] w = Signals.smooth(sensor.gyro[axis], sensor.dt, 0.05);
		if (-Signals.min(w) > Signals.max(w)) {
			for (int i = 0; i < w.length; i++) {
				w[i] = -w[i];
			}
		}
		foot.pitchRate = w;
		double top = Signals.max(w);
		// a foot that hardly turns takes no steps
		if (!(top > 30)) {
			return foot;
		}
		int reach = (int) Math.round(0.6 / sensor.dt);
		List<Integer> swings = Signals.peaks(w, 0.4 * top, (int) Math.round(0.5 / sensor.dt));
		for (int k = 0; k < swings.size(); k++) {
			int peak = swings.get(k);
			int previous = k == 0 ? 0 : swings.get(k - 1);
			int next = k == swings.size() - 1 ? w.length : swings.get(k + 1);
			int toeOff = Signals.argMin(w, Math.max(previous, peak - reach), peak);
			int contact = Signals.argMin(w, peak + 1, Math.min(next, peak + reach));
			if (toeOff < 0 || contact < 0 || toeOff == previous || contact == w.length - 1) {
				continue;
			}
			foot.toeOff.add(toeOff);
			foot.midSwing.add(peak);
			foot.contact.add(contact);
		}
		return foot;
	}

	private static int firstIn(List<Integer> indices, Foot foot, double from, double to) {
		for (int index : indices) {
			if (foot.t(index) > from && foot.t(index) < to) {
				return index;
			}
		}
		return -1;
	}

	/** Stride by stride, for each foot: the lower limb measures and the initial contact events. */
	private void gait() {
		String[] sides = { "LEFT_FOOT", "RIGHT_FOOT" };
		String[] names = { "Cadence", "Gait Cycle Duration", "Gait Speed", "Double Support", "Terminal Double Support",
				"Elevation at Midswing", "Lateral Swing Max", "Pitch at Initial Contact", "Pitch at Toe Off",
				"Single Limb Support", "Stance", "Step Duration", "Stride Length", "Swing", "Toe Out Angle" };
		Map<String, List<List<double[]>>> rows = new LinkedHashMap<>();
		for (String name : names) {
			rows.put(name, List.of(new ArrayList<>(), new ArrayList<>()));
		}
		List<List<double[]>> lateralEnds = List.of(new ArrayList<>(), new ArrayList<>());
		List<List<double[]>> contacts = List.of(new ArrayList<>(), new ArrayList<>());
		int cycles = 0;
		for (int s = 0; s < 2; s++) {
			Foot a = feet.get(sides[s]), b = feet.get(sides[1 - s]);
			for (int k = 0; k + 1 < a.contact.size(); k++) {
				int ic = a.contact.get(k), nextIc = a.contact.get(k + 1), toeOff = a.toeOff.get(k + 1),
						swing = a.midSwing.get(k + 1);
				double t0 = a.t(ic), gcd = a.t(nextIc) - t0, stance = a.t(toeOff) - t0;
				if (!(gcd > 0) || stance <= 0) {
					continue;
				}
				cycles++;
				add(rows, "Gait Cycle Duration", s, t0, gcd);
				add(rows, "Cadence", s, t0, 120 / gcd);
				add(rows, "Stance", s, t0, 100 * stance / gcd);
				add(rows, "Swing", s, t0, 100 * (gcd - stance) / gcd);
				contacts.get(s).add(new double[] { t0, stance });
				int otherToeOff = firstIn(b.toeOff, b, t0, a.t(nextIc));
				int otherContact = otherToeOff < 0 ? -1 : firstIn(b.contact, b, b.t(otherToeOff), a.t(nextIc));
				if (otherContact >= 0) {
					double initial = b.t(otherToeOff) - t0, terminal = a.t(toeOff) - b.t(otherContact);
					add(rows, "Double Support", s, t0, 100 * (initial + Math.max(0, terminal)) / gcd);
					add(rows, "Terminal Double Support", s, t0, 100 * Math.max(0, terminal) / gcd);
					add(rows, "Single Limb Support", s, t0, 100 * (b.t(otherContact) - b.t(otherToeOff)) / gcd);
					add(rows, "Step Duration", s, t0, a.t(nextIc) - b.t(otherContact));
				}
				Sensor sensor = a.sensor;
				double[][] position = new double[3][];
				for (int axis = 0; axis < 3; axis++) {
					double[] acc = Signals.demean(Signals.slice(sensor.acc[axis], ic, nextIc + 1));
					position[axis] = Signals.integrate(Signals.detrend(Signals.integrate(acc, sensor.dt)), sensor.dt);
				}
				int end = nextIc - ic;
				double ml = position[sensor.ml][end], ap = position[sensor.ap][end];
				int forward = Math.abs(ap) >= Math.abs(ml) ? sensor.ap : sensor.ml;
				int lateral = forward == sensor.ap ? sensor.ml : sensor.ap;
				double length = Math.hypot(ml, ap);
				add(rows, "Stride Length", s, t0, length);
				add(rows, "Gait Speed", s, t0, length / gcd);
				add(rows, "Elevation at Midswing", s, t0,
						100 * sensor.up * (position[sensor.vertical][swing - ic] - position[sensor.vertical][0]));
				add(rows, "Lateral Swing Max", s, t0, 100 * Signals.maxAbs(Signals.detrend(position[lateral])));
				add(rows, "Toe Out Angle", s, t0,
						Math.toDegrees(Math.atan2(position[lateral][end], Math.abs(position[forward][end]))));
				lateralEnds.get(s).add(new double[] { t0, position[lateral][end] });
				double[] pitch = Signals.detrend(
						Signals.integrate(Signals.slice(a.pitchRate, ic, nextIc + 1), sensor.dt));
				double[] stanceRate = Signals.slice(a.pitchRate, ic, toeOff + 1);
				int flat = 0;
				for (int i = 1; i < stanceRate.length; i++) {
					if (Math.abs(stanceRate[i]) < Math.abs(stanceRate[flat])) {
						flat = i;
					}
				}
				add(rows, "Pitch at Initial Contact", s, t0, pitch[0] - pitch[flat]);
				add(rows, "Pitch at Toe Off", s, t0, pitch[toeOff - ic] - pitch[flat]);
			}
		}
		for (String name : names) {
			results.put(GAIT + name, sides(rows.get(name)));
		}
		double[][] variability = new double[2][1], times = new double[2][1];
		for (int s = 0; s < 2; s++) {
			double[] ends = lateralEnds.get(s).stream().mapToDouble(r -> r[1]).toArray();
			variability[s][0] = 100 * Signals.std(ends);
			times[s][0] = feet.get(sides[s]).sensor.offset;
		}
		results.put(GAIT + "Lateral Step Variability", new Result(variability, times));
		results.put(GAIT + "N", Result.one(feet.get("LEFT_FOOT").sensor.offset, cycles));
		results.put("/Events/Gait/Lower Limb/Initial Contact", sides(contacts));
	}

	private static void add(Map<String, List<List<double[]>>> rows, String name, int side, double time, double value) {
		rows.get(name).get(side).add(new double[] { time, value });
	}

	private static Result sides(List<List<double[]>> rows) {
		Result left = Result.of(rows.get(0)), right = Result.of(rows.get(1));
		return new Result(new double[][] { left.values[0], right.values[0] },
				new double[][] { left.times[0], right.times[0] });
	}

	/** Start and end times of the gait cycles: of the left foot, else of the lumbar sensor's steps. */
	private List<double[]> cycles(Sensor trunk) {
		List<double[]> cycles = new ArrayList<>();
		Foot foot = feet.get("LEFT_FOOT");
		if (foot != null && foot.contact.size() > 1) {
			for (int k = 0; k + 1 < foot.contact.size(); k++) {
				cycles.add(new double[] { foot.t(foot.contact.get(k)), foot.t(foot.contact.get(k + 1)) });
			}
			return cycles;
		}
		List<Integer> steps = steps(trunk);
		for (int k = 0; k + 2 < steps.size(); k += 2) {
			cycles.add(new double[] { trunk.offset + trunk.time[steps.get(k)], trunk.offset + trunk.time[steps.get(k + 2)] });
		}
		return cycles;
	}

	/** Steps seen by a trunk sensor: peaks of the smoothed upward acceleration. */
	static List<Integer> steps(Sensor trunk) {
		double[] up = Signals.smooth(trunk.upAcc(), trunk.dt, 0.1);
		double spread = Signals.std(up);
		if (!(spread > 0.3)) {
			return new ArrayList<>();
		}
		return Signals.peaks(up, Signals.mean(up) + 0.5 * spread, (int) Math.round(0.3 / trunk.dt));
	}

	private static int index(Sensor sensor, double time) {
		return (int) Math.max(0, Math.min(sensor.n() - 1, Math.round((time - sensor.offset) / sensor.dt)));
	}

	/** Range of the angle (integrated, drift removed) of rate between two times. */
	private static double rangeOfMotion(Sensor sensor, double[] rate, double from, double to) {
		double[] part = Signals.slice(rate, index(sensor, from), index(sensor, to) + 1);
		return part.length < 2 ? Double.NaN : Signals.range(Signals.detrend(Signals.integrate(part, sensor.dt)));
	}

	private void upperLimb() {
		String[] wrists = { "LEFT_WRIST", "RIGHT_WRIST" };
		if (!recording.has(List.of(wrists))) {
			return;
		}
		List<List<double[]>> velocity = List.of(new ArrayList<>(), new ArrayList<>());
		List<List<double[]>> motion = List.of(new ArrayList<>(), new ArrayList<>());
		for (int s = 0; s < 2; s++) {
			Sensor wrist = recording.get(wrists[s]);
			int axis = 0;
			for (int a = 1; a < 3; a++) {
				if (Signals.std(wrist.gyro[a]) > Signals.std(wrist.gyro[axis])) {
					axis = a;
				}
			}
			for (double[] cycle : cycles(wrist)) {
				double[] part = Signals.slice(wrist.gyro[axis], index(wrist, cycle[0]), index(wrist, cycle[1]) + 1);
				velocity.get(s).add(new double[] { cycle[0], Signals.maxAbs(part) });
				motion.get(s).add(new double[] { cycle[0], rangeOfMotion(wrist, wrist.gyro[axis], cycle[0], cycle[1]) });
			}
		}
		results.put("/Measures/Gait/Upper Limb/Maximum Velocity", sides(velocity));
		results.put("/Measures/Gait/Upper Limb/Range of Motion", sides(motion));
	}

	/** Range of motion per gait cycle in the three planes of a trunk sensor. */
	private void trunk(String placement, String path) {
		if (!recording.has(List.of(placement))) {
			return;
		}
		Sensor sensor = recording.get(placement);
		// coronal: about the antero-posterior axis; sagittal: about the medio-lateral one; transverse: about the vertical
		int[] axes = { sensor.ap, sensor.ml, sensor.vertical };
		String[] planes = { "Coronal", "Sagittal", "Transverse" };
		List<double[]> cycles = cycles(sensor);
		for (int p = 0; p < 3; p++) {
			List<double[]> rows = new ArrayList<>();
			for (double[] cycle : cycles) {
				rows.add(new double[] { cycle[0], rangeOfMotion(sensor, sensor.gyro[axes[p]], cycle[0], cycle[1]) });
			}
			results.put(path + planes[p] + " Range of Motion", Result.of(rows));
		}
	}

	/** Postural sway of the lumbar sensor: its horizontal accelerations and its tilt angles. */
	private void sway(Sensor lumbar) {
		double[] up = lumbar.upAcc();
		double[] coronal = Signals.demean(lumbar.acc[lumbar.ml]), sagittal = Signals.demean(lumbar.acc[lumbar.ap]);
		double[] coronalAngle = new double[up.length], sagittalAngle = new double[up.length];
		for (int i = 0; i < up.length; i++) {
			coronalAngle[i] = Math.toDegrees(Math.atan2(lumbar.acc[lumbar.ml][i], up[i]));
			sagittalAngle[i] = Math.toDegrees(Math.atan2(lumbar.acc[lumbar.ap][i], up[i]));
		}
		swayStatistics(lumbar, SWAY + "Acc/", coronal, sagittal, true);
		swayStatistics(lumbar, SWAY + "Angles/", Signals.demean(coronalAngle), Signals.demean(sagittalAngle), false);
		results.put("/Data/Lumbar Spine/Stabilogram", stabilogram(coronal, sagittal));
		if (recording.has(List.of("STERNUM"))) {
			Sensor sternum = recording.get("STERNUM");
			results.put("/Data/Sternum/Stabilogram",
					stabilogram(Signals.demean(sternum.acc[sternum.ml]), Signals.demean(sternum.acc[sternum.ap])));
		}
	}

	/** The sway path as rows of (coronal, sagittal), at most about 2000 of them. */
	private static Result stabilogram(double[] x, double[] y) {
		int step = Math.max(1, (x.length + 1999) / 2000);
		int n = (x.length + step - 1) / step;
		double[][] columns = new double[2][n];
		for (int i = 0; i < n; i++) {
			columns[0][i] = x[i * step];
			columns[1][i] = y[i * step];
		}
		return new Result(columns, null);
	}

	private void swayStatistics(Sensor sensor, String path, double[] x, double[] y, boolean acceleration) {
		double t = sensor.offset, dt = sensor.dt;
		int n = x.length;
		double sxx = 0, syy = 0, sxy = 0;
		for (int i = 0; i < n; i++) {
			sxx += x[i] * x[i];
			syy += y[i] * y[i];
			sxy += x[i] * y[i];
		}
		sxx /= n - 1;
		syy /= n - 1;
		sxy /= n - 1;
		double trace = sxx + syy, det = sxx * syy - sxy * sxy;
		double root = Math.sqrt(Math.max(0, trace * trace / 4 - det));
		double l1 = trace / 2 + root, l2 = Math.max(0, trace / 2 - root);
		// 95% of a two-dimensional normal distribution: chi-square with 2 degrees of freedom
		double chi2 = -2 * Math.log(0.05);
		double r1 = Math.sqrt(chi2 * l1), r2 = Math.sqrt(chi2 * l2);
		results.put(path + "Duration", Result.one(t, (n - 1) * dt));
		results.put(path + "95% Ellipse Sway Area", Result.one(t, Math.PI * r1 * r2));
		results.put(path + "95% Ellipse Axis 1 Radius", Result.one(t, r1));
		results.put(path + "95% Ellipse Axis 2 Radius", Result.one(t, r2));
		results.put(path + "95% Ellipse Rotation", Result.one(t, Math.atan2(l1 - sxx, sxy)));
		double[] radius = new double[n];
		for (int i = 0; i < n; i++) {
			radius[i] = Math.hypot(x[i], y[i]);
		}
		results.put(path + "RMS Sway", Result.one(t, Signals.rms(radius)));
		results.put(path + "RMS Sway (Coronal)", Result.one(t, Signals.rms(x)));
		results.put(path + "RMS Sway (Sagittal)", Result.one(t, Signals.rms(y)));
		if (!acceleration) {
			return;
		}
		double[][] px = Signals.powerSpectrum(x, dt), py = Signals.powerSpectrum(y, dt);
		double[][] both = { px[0], new double[px[0].length] };
		for (int i = 0; i < both[1].length; i++) {
			both[1][i] = px[1][i] + py[1][i];
		}
		String[] suffixes = { "", " (Coronal)", " (Sagittal)" };
		double[][][] spectra = { both, px, py };
		for (int k = 0; k < 3; k++) {
			double m0 = Signals.moment(spectra[k], 0), m1 = Signals.moment(spectra[k], 1),
					m2 = Signals.moment(spectra[k], 2);
			results.put(path + "Centroidal Frequency" + suffixes[k], Result.one(t, Math.sqrt(m2 / m0)));
			results.put(path + "Frequency Dispersion" + suffixes[k],
					Result.one(t, Math.sqrt(Math.max(0, 1 - m1 * m1 / (m0 * m2)))));
		}
		double[] jx = Signals.derivative(x, dt), jy = Signals.derivative(y, dt);
		double[] vx = Signals.detrend(Signals.integrate(x, dt)), vy = Signals.detrend(Signals.integrate(y, dt));
		double jerk = 0, jerkX = 0, jerkY = 0, path2 = 0, pathX = 0, pathY = 0, speed = 0, speedX = 0, speedY = 0;
		for (int i = 0; i < jx.length; i++) {
			jerkX += 0.5 * jx[i] * jx[i] * dt;
			jerkY += 0.5 * jy[i] * jy[i] * dt;
			pathX += Math.abs(x[i + 1] - x[i]);
			pathY += Math.abs(y[i + 1] - y[i]);
			path2 += Math.hypot(x[i + 1] - x[i], y[i + 1] - y[i]);
		}
		jerk = jerkX + jerkY;
		for (int i = 0; i < n; i++) {
			speed += Math.hypot(vx[i], vy[i]) / n;
			speedX += Math.abs(vx[i]) / n;
			speedY += Math.abs(vy[i]) / n;
		}
		double[][] values = { { jerk, jerkX, jerkY }, { path2, pathX, pathY }, { speed, speedX, speedY },
				{ Math.hypot(Signals.range(x), Signals.range(y)), Signals.range(x), Signals.range(y) } };
		String[] names = { "Jerk", "Path Length", "Mean Velocity", "Range" };
		for (int m = 0; m < names.length; m++) {
			for (int k = 0; k < 3; k++) {
				results.put(path + names[m] + suffixes[k], Result.one(t, values[m][k]));
			}
		}
	}

	/** Turns: stretches where the smoothed yaw rate of the lumbar sensor stays above 15 degrees/s. */
	private void turns(Sensor lumbar) {
		double[] yaw = Signals.smooth(lumbar.gyro[lumbar.vertical], lumbar.dt, 0.2);
		List<int[]> segments = new ArrayList<>();
		int start = -1;
		for (int i = 0; i <= yaw.length; i++) {
			boolean turning = i < yaw.length && Math.abs(yaw[i]) > 15
					&& (start < 0 || Math.signum(yaw[i]) == Math.signum(yaw[start]));
			if (turning && start < 0) {
				start = i;
			} else if (!turning && start >= 0) {
				int[] last = segments.isEmpty() ? null : segments.get(segments.size() - 1);
				// pauses shorter than 0.3 s within a turn the same way do not split it
				if (last != null && (start - last[1]) * lumbar.dt < 0.3
						&& Math.signum(yaw[start]) == Math.signum(yaw[last[0]])) {
					last[1] = i;
				} else {
					segments.add(new int[] { start, i });
				}
				start = i < yaw.length && Math.abs(yaw[i]) > 15 ? i : -1;
			}
		}
		List<Integer> steps = new ArrayList<>();
		if (feet.isEmpty()) {
			steps.addAll(steps(lumbar));
		}
		List<double[]> angle = new ArrayList<>(), duration = new ArrayList<>(), peak = new ArrayList<>(),
				stepCount = new ArrayList<>(), starts = new ArrayList<>();
		for (int[] segment : segments) {
			double[] part = Signals.slice(yaw, segment[0], segment[1]);
			double turned = Math.abs(Signals.integrate(part, lumbar.dt)[part.length - 1]);
			if (turned < 45) {
				continue;
			}
			double t0 = lumbar.offset + lumbar.time[segment[0]], t1 = lumbar.offset + lumbar.time[segment[1] - 1];
			int count = 0;
			for (Foot foot : feet.values()) {
				count += foot.contact.stream().filter(i -> foot.t(i) >= t0 && foot.t(i) <= t1).count();
			}
			count += steps.stream().filter(i -> i >= segment[0] && i < segment[1]).count();
			angle.add(new double[] { t0, turned });
			duration.add(new double[] { t0, t1 - t0 });
			peak.add(new double[] { t0, Signals.maxAbs(part) });
			stepCount.add(new double[] { t0, count });
			starts.add(new double[] { t0, t1 - t0 });
		}
		results.put("/Measures/Turns/N", Result.one(lumbar.offset, angle.size()));
		results.put("/Measures/Turns/Angle", Result.of(angle));
		results.put("/Measures/Turns/Duration", Result.of(duration));
		results.put("/Measures/Turns/Peak Velocity", Result.of(peak));
		results.put("/Measures/Turns/Steps", Result.of(stepCount));
		results.put("/Events/Turns/Start", Result.of(starts));
	}

	/**
	 * Sit to stand and stand to sit: stretches where the trunk leans more than 20 degrees from its
	 * usual sagittal tilt for at least 0.4 s; rising (upward velocity) or sitting down.
	 */
	private void transitions(Sensor lumbar) {
		double[] up = Signals.smooth(lumbar.upAcc(), lumbar.dt, 0.3);
		double[] forward = Signals.smooth(lumbar.acc[lumbar.ap], lumbar.dt, 0.3);
		double[] tilt = new double[up.length];
		for (int i = 0; i < up.length; i++) {
			tilt[i] = Math.toDegrees(Math.atan2(forward[i], up[i]));
		}
		double usual = Signals.median(tilt), gravity = Signals.median(up);
		List<double[]> rise = new ArrayList<>(), riseLean = new ArrayList<>(), sit = new ArrayList<>(),
				sitLean = new ArrayList<>();
		int start = -1;
		for (int i = 0; i <= tilt.length; i++) {
			boolean leaning = i < tilt.length && Math.abs(tilt[i] - usual) > 20;
			if (leaning && start < 0) {
				start = i;
			} else if (!leaning && start >= 0) {
				if ((i - start) * lumbar.dt >= 0.4) {
					double[] acc = Signals.slice(lumbar.upAcc(), start, i);
					for (int k = 0; k < acc.length; k++) {
						acc[k] -= gravity;
					}
					double[] velocity = Signals.integrate(acc, lumbar.dt);
					double lean = Signals.maxAbs(Signals.slice(tilt, start, i)) - Math.abs(usual);
					double t0 = lumbar.offset + lumbar.time[start];
					boolean rising = Signals.max(velocity) >= -Signals.min(velocity);
					(rising ? rise : sit).add(new double[] { t0, (i - start) * lumbar.dt });
					(rising ? riseLean : sitLean).add(new double[] { t0, Math.abs(lean) });
				}
				start = -1;
			}
		}
		results.put("/Measures/Sit to Stand/N", Result.one(lumbar.offset, rise.size()));
		results.put("/Measures/Sit to Stand/Duration", Result.of(rise));
		results.put("/Measures/Sit to Stand/Lean Angle", Result.of(riseLean));
		results.put("/Events/Sit to Stand/Start", Result.of(rise));
		results.put("/Measures/Stand to Sit/N", Result.one(lumbar.offset, sit.size()));
		results.put("/Measures/Stand to Sit/Duration", Result.of(sit));
		results.put("/Measures/Stand to Sit/Lean Angle", Result.of(sitLean));
		results.put("/Events/Stand to Sit/Start", Result.of(sit));
	}

	/**
	 * Anticipatory postural adjustment before the first step: from the first lumbar sway beyond
	 * three standard deviations of the first second to the first toe-off.
	 */
	private void apa() {
		if (!recording.has(List.of("LUMBAR"))) {
			return;
		}
		Foot first = null;
		for (Foot foot : feet.values()) {
			if (!foot.toeOff.isEmpty() && (first == null || foot.t(foot.toeOff.get(0)) < first.t(first.toeOff.get(0)))) {
				first = foot;
			}
		}
		if (first == null) {
			return;
		}
		Sensor lumbar = recording.get("LUMBAR");
		double toeOff = first.t(first.toeOff.get(0)), contact = first.t(first.contact.get(0));
		int baseline = Math.min(lumbar.n(), (int) Math.round(1 / lumbar.dt));
		int end = index(lumbar, toeOff);
		double[] ml = lumbar.acc[lumbar.ml], ap = lumbar.acc[lumbar.ap];
		double meanMl = Signals.mean(Signals.slice(ml, 0, baseline)), meanAp = Signals.mean(Signals.slice(ap, 0, baseline));
		double limit = 3 * Signals.std(Signals.slice(ml, 0, baseline));
		int onset = -1;
		for (int i = baseline; i < end; i++) {
			if (Math.abs(ml[i] - meanMl) > limit) {
				onset = i;
				break;
			}
		}
		double t = lumbar.offset;
		double maxMl = Double.NaN, maxAp = Double.NaN, duration = Double.NaN;
		if (onset >= 0) {
			duration = toeOff - (lumbar.offset + lumbar.time[onset]);
			maxMl = 0;
			maxAp = 0;
			for (int i = onset; i < end; i++) {
				maxMl = Math.max(maxMl, Math.abs(ml[i] - meanMl));
				maxAp = Math.max(maxAp, Math.abs(ap[i] - meanAp));
			}
		}
		String path = "/Measures/Anticipatory Postural Adjustment/";
		results.put(path + "APA Duration", Result.one(t, duration));
		results.put(path + "First Step Duration", Result.one(t, contact - toeOff));
		results.put(path + "First Step Range of Motion", Result.one(t, rangeOfMotion(first.sensor, first.pitchRate, toeOff, contact)));
		results.put(path + "Maximum AP Acceleration", Result.one(t, maxAp));
		results.put(path + "Maximum ML Acceleration", Result.one(t, maxMl));
	}
}
