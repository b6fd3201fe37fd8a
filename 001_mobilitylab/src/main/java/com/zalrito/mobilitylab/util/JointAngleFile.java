/*
 * Loads processed joint angle time series from an HDF5 file into memory and writes them out as a
 * CSV table. The constructor reads the sample count and sample rate attributes of the joint angle
 * group. It then reads one column per joint, side and rotation axis into jointData. toCSV follows
 * the same joint order and axis layout to write a short metadata block, one header row and one row
 * per sample. Both passes rely on getJointAngles and the enum's null axis labels to keep the
 * stored lists and the columns aligned.
 */
package com.zalrito.mobilitylab.util;

import au.com.bytecode.opencsv.CSVWriter;

import com.zalrito.common.util.hdf.HDFUtils;
import com.zalrito.common.util.jvm.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.hdf.object.Attribute;
import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.h5.H5File;
import ncsa.hdf.object.h5.H5Group;

public class JointAngleFile {

	/**
	 * Each constant carries a display name and up to three axis labels. A null label means that
	 * axis has no dataset and no column, as for the Elbow X and Wrist Y axes.
	 */
	public static enum JointAngle {

		ANKLE("Ankle", "eversion / inversion (+/-)",
				"abduction / adduction (+/-)",
				"dorsiflexion / plantarflexion (+/-)"), BACK("Back",
				"right / left lateral bending (+/-)",
				"right / left rotation (+/-)", "flexion / extension (+/-)",
				false), ELBOW("Elbow", null, "supination / pronation (+/-)",
				"flexion / extension (+/-)"), HIP("Hip",
				"abduction / adduction (+/-)",
				"internal / external rotation (+/-)", "flexion / extension (+/-)"), KNEE(
				"Knee", "valgus / varus (+/-)",
				"internal / external rotation (+/-)", "flexion / extension (+/-)"), NECK(
				"Neck", "right / left lateral bending (+/-)",
				"right / left rotation (+/-)", "flexion / extension (+/-)",
				false), SHOULDER("Shoulder", "abduction / adduction (+/-)",
				"internal / external rotation (+/-)",
				"flexion / extension (+/-)"), WRIST("Wrist",
				"flexion / extension (+/-)", null, "ulnar / radial deviation (+/-)");

		private String joint;
		private String xRotation;
		private String yRotation;
		private String zRotation;
		private boolean bilateral;

		public boolean isBilateral() {
			return bilateral;
		}

		public String getJoint() {
			return joint;
		}

		public String getxRotation() {
			return xRotation;
		}

		public String getyRotation() {
			return yRotation;
		}

		public String getzRotation() {
			return zRotation;
		}

		private JointAngle(String joint, String xRotation, String yRotation,
				String zRotation, boolean bilateral) {
			this.joint = joint;
			this.xRotation = xRotation;
			this.yRotation = yRotation;
			this.zRotation = zRotation;
			this.bilateral = bilateral;
		}

		/**
		 * Every constant except BACK and NECK uses this constructor, so those two are the only
		 * single-sided joints.
		 */
		private JointAngle(String joint, String xRotation, String yRotation,
				String zRotation) {
			this.joint = joint;
			this.xRotation = xRotation;
			this.yRotation = yRotation;
			this.zRotation = zRotation;
			this.bilateral = true;
		}
	}

	final static int decimalPrecisionTime = 4;
	final static int decimalPrecisionAngle = 2;

	final static String[] JOINT_ANGLE_BASE_HEADERS = new String[] {
			"Sample Number (#)", "Time (ms)" };

	H5File H5File;

	Integer nSamples;
	double sampleRate;

	/**
	 * Fixed joint order shared by parse and toCSV. Changing it moves the stored lists and the CSV
	 * columns together.
	 */
	JointAngle[] getJointAngles() {
		return new JointAngle[] { JointAngle.NECK, JointAngle.BACK,
				JointAngle.SHOULDER, JointAngle.ELBOW, JointAngle.WRIST,
				JointAngle.HIP, JointAngle.KNEE, JointAngle.ANKLE };
	}

	/**
	 * For each joint, holds arrays in side order and then X, Y, Z, skipping absent axes. A missing
	 * or unreadable dataset is stored as null so positions stay fixed.
	 */
	Map<JointAngle, List<double[]>> jointData = new HashMap<JointAngleFile.JointAngle, List<double[]>>();

	/**
	 * constructor
	 * 
	 * @param H5File reference to the H5 file
	 */
	public JointAngleFile(H5File H5File) {
		this.H5File = H5File;
		// Parsing happens here, so toCSV works only from memory.
		parse();
	}

	/**
	 * Parse the stored content in the H5 file about joint angles
	 */
	private void parse() {

		// find the parent group where joint angle data is
		H5Group node = (H5Group) HDFUtils.findObjectByPath(H5File,
				"/Processed/Joint Angles/");

		// get the number of samples
		Attribute attr = HDFUtils.getAttribute(node, "nSamples");
		double[] value = (double[]) attr.getValue();
		// The attribute is read as a double array and truncated to int, so 1200.0 becomes 1200.
		nSamples = (int) value[0];

		// get the sample rate
		attr = HDFUtils.getAttribute(node, "sampleRate");
		value = (double[]) attr.getValue();
		sampleRate = value[0];

		for (JointAngle jointAngle : getJointAngles()) {

			List<double[]> datasets = new ArrayList<double[]>();
			jointData.put(jointAngle, datasets);

			// Single-sided joints sit under a Middle subgroup and bilateral ones under Left then
			// Right, matching the (L) then (R) columns in toCSV.
			String[] hands = new String[] { "Middle" };
			if (jointAngle.isBilateral()) {
				hands = new String[] { "Left", "Right" };
			}

			for (String hand : hands) {

				if (jointAngle.getxRotation() != null) {
					Dataset dataset = (Dataset) HDFUtils.findObjectByPath(
							H5File, "/Processed/Joint Angles/"
									+ jointAngle.getJoint() + "/" + hand
									+ "/X");
					double[] data = null;
					if (dataset != null) {
						try {
							data = HDFUtils.getColumn(dataset, 0);
						} catch (OutOfMemoryError | Exception e) {
							e.printStackTrace();
						}
					}
					// Added even when null so the index that toCSV counts still points at the
					// right axis.
					datasets.add(data);
				}

				if (jointAngle.getyRotation() != null) {
					Dataset dataset = (Dataset) HDFUtils.findObjectByPath(
							H5File, "/Processed/Joint Angles/"
									+ jointAngle.getJoint() + "/" + hand
									+ "/Y");
					double[] data = null;
					if (dataset != null) {
						try {
							data = HDFUtils.getColumn(dataset, 0);
						} catch (OutOfMemoryError | Exception e) {
							e.printStackTrace();
						}
					}
					datasets.add(data);
				}

				if (jointAngle.getzRotation() != null) {
					Dataset dataset = (Dataset) HDFUtils.findObjectByPath(
							H5File, "/Processed/Joint Angles/"
									+ jointAngle.getJoint() + "/" + hand
									+ "/Z");
					double[] data = null;
					if (dataset != null) {
						try {
							data = HDFUtils.getColumn(dataset, 0);
						} catch (OutOfMemoryError | Exception e) {
							e.printStackTrace();
						}
					}
					datasets.add(data);
				}
			}
		}
	}

	public void toCSV(CSVWriter writer) {

		writer.writeNext(new String[] { "Sample Rate",
				String.valueOf(sampleRate) });
		writer.writeNext(new String[] { "Joint Angle Units", "degrees" });
		// Duration runs from the first to the last sample, so 101 samples at 100 Hz gives 100 /
		// 100.0 = 1.0.
		writer.writeNext(new String[] { "Duration (s)",
				String.valueOf((nSamples - 1) / sampleRate) });

		List<String> headersList = new ArrayList<>();
		for (String header : JOINT_ANGLE_BASE_HEADERS) {
			headersList.add(header);
		}

		for (JointAngle jointAngle : getJointAngles()) {
			String[] hands = new String[] { "" };
			if (jointAngle.isBilateral())
				hands = new String[] { " (L)", " (R)" };

			for (String hand : hands) {
				if (jointAngle.getxRotation() != null)
					headersList.add(jointAngle.getJoint() + hand + " "
							+ jointAngle.getxRotation());
				if (jointAngle.getyRotation() != null)
					headersList.add(jointAngle.getJoint() + hand + " "
							+ jointAngle.getyRotation());
				if (jointAngle.getzRotation() != null)
					headersList.add(jointAngle.getJoint() + hand + " "
							+ jointAngle.getzRotation());
			}
		}

		writer.writeNext(headersList.toArray(new String[headersList.size()]));

		for (int sampleNum = 0; sampleNum < nSamples; sampleNum++) {
			List<String> values = new ArrayList<>();
			values.add(String.valueOf(sampleNum + 1));
			// Computed as sampleNum divided by sampleRate and written to four decimals, so
			// sampleNum 2 at 100 Hz gives 0.02.
			values.add(MathUtil.getStringToDecimalPrecision(sampleNum
					/ sampleRate, decimalPrecisionTime, false));
			for (JointAngle jointAngle : getJointAngles()) {
				List<double[]> datasets = jointData.get(jointAngle);
				int nDataSets = 1;
				if (jointAngle.isBilateral())
					nDataSets = 2;
				// iDataset steps through the joint's list in the order parse filled it. For Elbow
				// the list is L-Y, L-Z, R-Y, R-Z, and iDataset runs from 0 to 3 with no X entries.
				int iDataset = 0;
				for (int iData = 0; iData < nDataSets; iData++) {
					if (jointAngle.getxRotation() != null) {
						double[] data = datasets.get(iDataset);
						// Each array is indexed directly by sampleNum, so it must hold at least
						// nSamples values.
						if (data != null) {
							values.add(MathUtil.getStringToDecimalPrecision(
									data[sampleNum], decimalPrecisionAngle,
									false));
						} else
							values.add("");
						iDataset++;
					}

					if (jointAngle.getyRotation() != null) {
						double[] data = datasets.get(iDataset);
						if (data != null) {
							values.add(MathUtil.getStringToDecimalPrecision(
									data[sampleNum], decimalPrecisionAngle,
									false));
						} else
							values.add("");
						iDataset++;
					}

					if (jointAngle.getzRotation() != null) {
						double[] data = datasets.get(iDataset);
						if (data != null) {
							values.add(MathUtil.getStringToDecimalPrecision(
									data[sampleNum], decimalPrecisionAngle,
									false));
						} else
							values.add("");
						iDataset++;
					}
				}

			}
			// Writes one row per sample, in the same column order as the header row.
			writer.writeNext(values.toArray(new String[values.size()]));

		}

	}

}
