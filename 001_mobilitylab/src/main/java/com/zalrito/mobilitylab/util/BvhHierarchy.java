/*
 * Builds a fixed skeleton tree of BvhJoint nodes for BVH export. The tree is rooted at a pelvis
 * with two legs and a back, and the back branches to a neck and two arms, with every limb and the
 * neck ending in an end site. Each factory method creates a new subtree by calling its children's
 * factories, so every call returns new objects. pelvisRoot is the entry point: it first stores
 * Euler or quaternion channel lists in two static fields, and every joint built afterwards reads
 * those fields. Calling a child factory directly therefore uses whatever mode the last pelvisRoot
 * call left.
 */
package com.zalrito.mobilitylab.util;

import java.util.ArrayList;
import java.util.List;

public class BvhHierarchy {
  /**
   * Root channel order is three positions followed by Z, X and Y rotations, and the CHANNELS line
   * lists them in exactly this order. Joints keep this list object itself, not a copy, so adding
   * to a joint's channel list changes it for every joint and every later tree.
   */
  public static List<String> sixChannels = new ArrayList<String>() {
    {
      add("Xposition");
      add("Yposition");
      add("Zposition");
      add("Zrotation");
      add("Xrotation");
      add("Yrotation");
    }
  };

  /**
   * Non-root Euler channels use the same rotation order as sixChannels, without positions.
   */
  public static List<String> threeChannels = new ArrayList<String>() {
    {
      add("Zrotation");
      add("Xrotation");
      add("Yrotation");
    }
  };

  /**
   * Root channels in quaternion mode: three positions, then W, X, Y and Z, giving seven channels.
   */
  public static List<String> quaterntionWithPosition = new ArrayList<String>() {
    {
      add("Xposition");
      add("Yposition");
      add("Zposition");
      add("Wquaternion");
      add("Xquaternion");
      add("Yquaternion");
      add("Zquaternion");
    }
  };

  /**
   * Non-root channels in quaternion mode: four components, W first.
   */
  public static List<String> quaternion = new ArrayList<String>() {
    {
      add("Wquaternion");
      add("Xquaternion");
      add("Yquaternion");
      add("Zquaternion");
    }
  };

  /**
   * Mode state that every factory reads; these starting values give Euler mode even before
   * pelvisRoot has run.
   */
  private static List<String> channelsWithPostion = sixChannels;
  private static List<String> channels = threeChannels;

  /**
   * End-site offsets extend past the last joint: +1.52 along X for ankles, +1.3 along Y for the
   * neck and -1.28 along Y for wrists. End sites are given channels, but BvhJoint writes only
   * their offset, and their path is null.
   */
  public static BvhJoint afterAnkleEndSite() {
    float[] offset = { 1.52F, 0F, 0F };
    return new BvhJoint(offset, new ArrayList<BvhJoint>(), "End Site", channels, true, false, null);
  }

  public static BvhJoint afterNeckEndSite() {
    float[] offset = { 0F, 1.3F, 0F };
    return new BvhJoint(offset, new ArrayList<BvhJoint>(), "End Site", channels, true, false, null);
  }

  public static BvhJoint afterWristEndSite() {
    float[] offset = { 0F, -1.28F, 0F };
    return new BvhJoint(offset, new ArrayList<BvhJoint>(), "End Site", channels, true, false, null);
  }

  /**
   * Back sits 3.466 above the pelvis, and the order of its children (neck, left shoulder, right
   * shoulder) is the order in which they are exported.
   */
  public static BvhJoint back() {
    float[] offset = { 0F, 3.466F, 0F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(neck());
        add(leftShoulder());
        add(rightShoulder());
      }
    };
    return new BvhJoint(offset, children, "Back", channels, false, false, "Back/Middle");
  }

  public static BvhJoint leftAnkle() {
    float[] offset = { 0F, -4.308F, 0F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(afterAnkleEndSite());
      }
    };
    return new BvhJoint(offset, children, "LeftAnkle", channels, false, false, "Ankle/Left");
  }

  public static BvhJoint leftElbow() {
    float[] offset = { 0F, -4.272F, 0F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(leftWrist());
      }
    };
    // The joint name is written verbatim after JOINT, and its pattern differs between joints
    // ("ElbowLeft" versus "LeftKnee"). The path string that follows is a separate label.
    return new BvhJoint(offset, children, "ElbowLeft", channels, false, false, "Elbow/Left");
  }

  public static BvhJoint leftHip() {
    // Left-side joints sit on negative Z: the hip at -1.5 and the shoulder at -2. The right side
    // mirrors them at +1.5 and +2.
    float[] offset = { 0F, 0F, -1.5F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(leftKnee());
      }
    };
    return new BvhJoint(offset, children, "LeftHip", channels, false, false, "Hip/Left");
  }

  public static BvhJoint leftKnee() {
    float[] offset = { 0F, -3.079F, 0F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(leftAnkle());
      }
    };
    return new BvhJoint(offset, children, "LeftKnee", channels, false, false, "Knee/Left");
  }

  public static BvhJoint leftShoulder() {
    float[] offset = { 0F, 2.581F, -2F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(leftElbow());
      }
    };
    return new BvhJoint(offset, children, "LeftShoulder", channels, false, false, "Shoulder/Left");
  }

  public static BvhJoint leftWrist() {
    float[] offset = { 0F, -2.581F, 0F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(afterWristEndSite());
      }
    };
    return new BvhJoint(offset, children, "WristLeft", channels, false, false, "Wrist/Left");
  }

  public static BvhJoint neck() {
    float[] offset = { 0F, 3F, 0F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(afterNeckEndSite());
      }
    };
    return new BvhJoint(offset, children, "Neck", channels, false, false, "Neck/Middle");
  }

  /**
   * The mode switch must run before the children list is built, because leftHip, rightHip and back
   * read the channels field. Worked count for 14 inner joints and 6 end sites: Euler mode gives 6
   * + 14×3 = 48 channels, and quaternion mode gives 7 + 14×4 = 63.
   */
  public static BvhJoint pelvisRoot(boolean exportQuaternions) {
    if (exportQuaternions) {
      channelsWithPostion = quaterntionWithPosition;
      channels = quaternion;
    } else {
      channelsWithPostion = sixChannels;
      channels = threeChannels;
    }
    float[] offset = { 0F, 0F, 0F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(leftHip());
        add(rightHip());
        add(back());
      }
    };
    // The root flag makes BvhJoint.export use the ROOT layout, and the root has a null path.
    return new BvhJoint(offset, children, "Pelvis", channelsWithPostion, false, true, null);
  }

  public static BvhJoint rightAnkle() {
    // Right-side offsets equal the left side's except for the Z sign at the hip and shoulder.
    float[] offset = { 0F, -4.308F, 0F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(afterAnkleEndSite());
      }
    };
    return new BvhJoint(offset, children, "RightAnkle", channels, false, false, "Ankle/Right");
  }

  public static BvhJoint rightElbow() {
    float[] offset = { 0F, -4.272F, 0F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(rightWrist());
      }
    };
    return new BvhJoint(offset, children, "ElbowRight", channels, false, false, "Elbow/Right");
  }

  public static BvhJoint rightHip() {
    float[] offset = { 0F, 0F, 1.5F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(rightKnee());
      }
    };
    return new BvhJoint(offset, children, "RightHip", channels, false, false, "Hip/Right");
  }

  public static BvhJoint rightKnee() {
    float[] offset = { 0F, -3.079F, 0F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(rightAnkle());
      }
    };
    return new BvhJoint(offset, children, "RightKnee", channels, false, false, "Knee/Right");
  }

  public static BvhJoint rightShoulder() {
    float[] offset = { 0F, 2.581F, 2F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(rightElbow());
      }
    };
    return new BvhJoint(offset, children, "RightShoulder", channels, false, false, "Shoulder/Right");
  }

  public static BvhJoint rightWrist() {
    float[] offset = { 0F, -2.581F, 0F };
    List<BvhJoint> children = new ArrayList<BvhJoint>() {
      {
        add(afterWristEndSite());
      }
    };
    return new BvhJoint(offset, children, "WristRight", channels, false, false, "Wrist/Right");
  }

}
