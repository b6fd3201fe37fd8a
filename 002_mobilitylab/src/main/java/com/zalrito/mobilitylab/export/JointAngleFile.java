/*
 * Exports processed joint-angle recordings from an HDF5 file to CSV. The constructor reads the
 * sample count, the sample rate and one data array per joint, side and axis into `jointData`.
 * `toCSV` then writes metadata rows, a header row and one row per sample. Both `parse` and `toCSV`
 * walk `getJointAngles()` in the same order, with the same side order and X, Y, Z axis order. That
 * shared order is what keeps each list position in `jointData` matched to its header column.
 */
package com.zalrito.mobilitylab.export;

import au.com.bytecode.opencsv.CSVWriter;

import com.zalrito.common.hdf.util.HDFUtils;
import com.zalrito.common.jvm.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.hdf.object.Attribute;
import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.h5.H5File;
import ncsa.hdf.object.h5.H5Group;

public class JointAngleFile
{
  /**
   * Parsing runs eagerly here, so every dataset is in memory before `toCSV` is called. The file
   * must contain the "/Processed/Joint Angles/" group with `nSamples` and `sampleRate` attributes.
   */
  public JointAngleFile(H5File f)
  {
    h5File = f;
    parse();
  }

  /**
   * Each constant gives the HDF5 subgroup name for a joint and one header label per axis X, Y and
   * Z. A null label means that axis is neither read nor exported. Bilateral joints have Left and
   * Right data; the others have a single Middle set.
   */
  public enum JointAngle
  {
    ANKLE("Ankle", "eversion / inversion (+/-)", "abduction / adduction (+/-)", "dorsiflexion / plantarflexion (+/-)"),
    BACK("Back", "right / left lateral bending (+/-)", "right / left rotation (+/-)", "flexion / extension (+/-)", false),
    ELBOW("Elbow", null, "supination / pronation (+/-)", "flexion / extension (+/-)"),
    HIP("Hip", "abduction / adduction (+/-)", "internal / external rotation (+/-)", "flexion / extension (+/-)"),
    KNEE("Knee", "valgus / varus (+/-)", "internal / external rotation (+/-)", "flexion / extension (+/-)"),
    NECK("Neck", "right / left lateral bending (+/-)", "right / left rotation (+/-)", "flexion / extension (+/-)", false),
    SHOULDER("Shoulder", "abduction / adduction (+/-)", "internal / external rotation (+/-)", "flexion / extension (+/-)"),
    WRIST("Wrist", "flexion / extension (+/-)", null, "ulnar / radial deviation (+/-)");

    private String joint;

    private String xRotation;

    private String yRotation;

    private String zRotation;

    private boolean bilateral;

    /**
     * The four-argument form marks the joint bilateral; only BACK and NECK use the five-argument
     * form, with false.
     */
    JointAngle(String joint, String xRotation, String yRotation, String zRotation)
    {
      this.joint = joint;
      this.xRotation = xRotation;
      this.yRotation = yRotation;
      this.zRotation = zRotation;
      this.bilateral = true;
    }

    JointAngle(String joint, String xRotation, String yRotation, String zRotation, boolean b)
    {
      this.joint = joint;
      this.xRotation = xRotation;
      this.yRotation = yRotation;
      this.zRotation = zRotation;
      this.bilateral = b;
    }

    public String getJoint()
    {
      return joint;
    }

    public String getxRotation()
    {
      return xRotation;
    }

    public String getyRotation()
    {
      return yRotation;
    }

    public String getzRotation()
    {
      return zRotation;
    }

    public boolean isBilateral()
    {
      return bilateral;
    }
  }

  /**
   * This fixed order sets both the read order in `parse` and the column order in `toCSV`, so rows
   * line up with headers only while both use it. A new array is returned on each call.
   */
  JointAngle[] getJointAngles()
  {
    return new JointAngle[] {
        JointAngle.NECK,
        JointAngle.BACK,
        JointAngle.SHOULDER,
        JointAngle.ELBOW,
        JointAngle.WRIST,
        JointAngle.HIP,
        JointAngle.KNEE,
        JointAngle.ANKLE
    };
  }

  /**
   * Digits after the decimal point for the time column.
   */
  static final int decimalPrecisionTime = 4;

  /**
   * Digits after the decimal point for every angle column.
   */
  static final int decimalPrecisionAngle = 2;

  static final String[] JOINT_ANGLE_BASE_HEADERS = new String[] { "Sample Number (#)", "Time (ms)" };

  H5File h5File;

  /**
   * Read from the group attribute; it bounds the row loop in `toCSV`, so each data array must hold
   * at least this many values.
   */
  Integer nSamples;

  double sampleRate;

  /**
   * Per joint, a list with one array per side-and-axis pair present, in read order; entries are
   * null where a dataset was absent or could not be read.
   */
  Map<JointAngle, List<double[]>> jointData = new HashMap<JointAngle, List<double[]>>();

  @SuppressWarnings("unchecked")
  private void parse()
  {
    H5Group node = (H5Group) HDFUtils.findObjectByPath(h5File, "/Processed/Joint Angles/");
    Attribute attr = HDFUtils.getAttribute(node, "nSamples");
    // Both attributes are read as double arrays and only the first element is used. `nSamples` is
    // truncated to an int, so a stored 1000.0 becomes 1000.
    double[] value = (double[]) attr.getValue();
    nSamples = (int) value[0];
    attr = HDFUtils.getAttribute(node, "sampleRate");
    value = (double[]) attr.getValue();
    sampleRate = value[0];
    
    // Each list is ordered by side (Left then Right, or Middle alone), then X, Y, Z, skipping axes
    // whose label is null. ELBOW, which has no X label, yields Left Y, Left Z, Right Y, Right Z.
    for (JointAngle jointAngle : getJointAngles())
    {
      List<double[]> datasets = new ArrayList<double[]>();
      jointData.put(jointAngle, datasets);
      String[] hands = { "Middle" };
      if (jointAngle.isBilateral())
      {
        hands = new String[] { "Left", "Right" };
      }
      for (String hand : hands)
      {
        if (jointAngle.getxRotation() != null)
        {
          Dataset dataset = (Dataset) HDFUtils.findObjectByPath(h5File, "/Processed/Joint Angles/" + jointAngle.getJoint() + "/" + hand + "/X");
          double data[] = null;
          // A missing dataset or a failed read, including running out of memory, still adds a null
          // entry. This keeps later positions in the list aligned with the header columns.
          if (dataset != null)
          {
            try
            {
              data = HDFUtils.getColumn(dataset, 0);
            }
            catch (OutOfMemoryError | Exception e)
            {
              e.printStackTrace();
            }
          }
          datasets.add(data);
        }
        if (jointAngle.getyRotation() != null)
        {
          Dataset dataset = (Dataset) HDFUtils.findObjectByPath(h5File, "/Processed/Joint Angles/" + jointAngle.getJoint() + "/" + hand + "/Y");
          double data[] = null;
          if (dataset != null)
          {
            try
            {
              data = HDFUtils.getColumn(dataset, 0);
            }
            catch (OutOfMemoryError | Exception e)
            {
              e.printStackTrace();
            }
          }
          datasets.add(data);
        }
        if (jointAngle.getzRotation() != null)
        {
          Dataset dataset = (Dataset) HDFUtils.findObjectByPath(h5File, "/Processed/Joint Angles/" + jointAngle.getJoint() + "/" + hand + "/Z");
          double data[] = null;
          if (dataset != null)
          {
            try
            {
              data = HDFUtils.getColumn(dataset, 0);
            }
            catch (OutOfMemoryError | Exception e)
            {
              e.printStackTrace();
            }
          }
          datasets.add(data);
        }
      }
    }
  }

  public void toCSV(CSVWriter c)
  {
    // Three metadata rows come before the header row.
    c.writeNext(new String[] { "Sample Rate", String.valueOf(sampleRate) });
    c.writeNext(new String[] { "Joint Angle Units", "degrees" });
    // `nSamples` is unboxed and divided by a double, so 101 samples at rate 100 gives 1.0.
    c.writeNext(new String[] { "Duration (s)", String.valueOf((nSamples - 1) / sampleRate) });
    List<String> headersList = new ArrayList<String>();
    for (String header : JOINT_ANGLE_BASE_HEADERS)
    {
      headersList.add(header);
    }
    for (JointAngle jointAngle : getJointAngles())
    {
      // Side suffixes follow the Left/Right/Middle order used in `parse`, giving headers such as
      // "Knee (L) valgus / varus (+/-)".
      String[] hands = { "" };
      if (jointAngle.isBilateral())
      {
        hands = new String[] { " (L)", " (R)" };
      }
      for (String hand : hands)
      {
        if (jointAngle.getxRotation() != null)
        {
          headersList.add(jointAngle.getJoint() + hand + " " + jointAngle.getxRotation());
        }
        if (jointAngle.getyRotation() != null)
        {
          headersList.add(jointAngle.getJoint() + hand + " " + jointAngle.getyRotation());
        }
        if (jointAngle.getzRotation() != null)
        {
          headersList.add(jointAngle.getJoint() + hand + " " + jointAngle.getzRotation());
        }
      }
    }
    c.writeNext(headersList.toArray(new String[headersList.size()]));
    
    for (int sampleNum=0; sampleNum<nSamples; sampleNum++)
    {
      List<String> values = new ArrayList<String>();
      // Sample numbers start at 1 while data arrays are indexed from 0. Time is `sampleNum /
      // sampleRate`, so index 50 at rate 100 prints 0.5000.
      values.add(String.valueOf(sampleNum + 1));
      values.add(MathUtil.getStringToDecimalPrecision(sampleNum / sampleRate, decimalPrecisionTime, false));
      for (JointAngle jointAngle : getJointAngles())
      {
        List<double[]> datasets = jointData.get(jointAngle);
        // `nDataSets` counts sides, not arrays: 2 for bilateral joints, 1 otherwise. `iDataset`
        // advances only for axes with a label, so for WRIST (X and Z) it takes 0 and 1 for the
        // left side, then 2 and 3 for the right.
        int nDataSets = 1;
        if (jointAngle.isBilateral())
        {
          nDataSets = 2;
        }
        // iDataset walks the per-joint dataset list in the order parse() filled it, across both sides
        for (int iDataset, iData=iDataset=0; iData<nDataSets; iData++)
        {
          if (jointAngle.getxRotation() != null)
          {
            double[] data = datasets.get(iDataset);
            if (data != null)
            {
              values.add(MathUtil.getStringToDecimalPrecision(data[sampleNum], decimalPrecisionAngle, false));
            }
            else
            {
              // An empty cell stands in for a missing dataset, so every row has as many cells as
              // the header.
              values.add("");
            }
            iDataset++;
          }
          if (jointAngle.getyRotation() != null)
          {
            double[] data = datasets.get(iDataset);
            if (data != null)
            {
              values.add(MathUtil.getStringToDecimalPrecision(data[sampleNum], decimalPrecisionAngle, false));
            }
            else
            {
              values.add("");
            }
            iDataset++;
          }
          if (jointAngle.getzRotation() != null)
          {
            double[] data = datasets.get(iDataset);
            if (data != null)
            {
              values.add(MathUtil.getStringToDecimalPrecision(data[sampleNum], decimalPrecisionAngle, false));
            }
            else
            {
              values.add("");
            }
            iDataset++;
          }
        }
      }
      // One CSV row per sample: number, time, then each joint's present axes in header order.
      c.writeNext(values.toArray(new String[values.size()]));
    }
  }

}
