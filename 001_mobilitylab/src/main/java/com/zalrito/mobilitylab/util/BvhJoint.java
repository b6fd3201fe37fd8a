/*
 * Holds one node of a BVH skeleton: its offset, children, channel names, end-site and root flags,
 * a path label, and optional quaternion and position datasets. export walks the tree recursively
 * and writes the hierarchy text. The root writes ROOT with its offset and channels, inner joints
 * write JOINT blocks indented one tab deeper per level, and end sites write only an offset. export
 * reads neither the datasets nor the path, which are only stored for other callers.
 */
package com.zalrito.mobilitylab.util;

import java.util.List;
import java.util.stream.Collectors;

public class BvhJoint {
  private float[] offset;
  private List<BvhJoint> children;
  private String name;
  private List<String> channels;
  private boolean isEndSite;
  private boolean isRoot;
  private String path;
  private double[][] quaternionDataset;
  /**
   * Explicitly null, just as quaternionDataset is by default; both stay null until their setters
   * are called.
   */
  private double[][] positionDataset = null;

  public BvhJoint(float[] offset, List<BvhJoint> children, String name, List<String> channels, boolean isEndSite,
      boolean isRoot, String path) {
    this.offset = offset;
    this.children = children;
    this.name = name;
    this.channels = channels;
    this.isEndSite = isEndSite;
    this.isRoot = isRoot;
    this.path = path;
  }

  /**
   * tabs is this node's indentation. The root ignores it and passes one tab to its children, and
   * each JOINT adds another, so a knee under a hip under the root is written with two tabs. When
   * both flags are set, the root check wins.
   */
  public String export(String tabs) {

    if (isRoot) {
      return exportRoot();
    }
    if (isEndSite) {
      return exportEndSite(tabs);
    }
    String exportStr = tabs + "JOINT " + name + "\n";
    exportStr += tabs + "{" + "\n" + tabs + "	" + getOffsetExport() + "\n" + tabs + "	" + getChannelsExport() + "\n";
    for (BvhJoint joint : children) {
      exportStr += joint.export(tabs + "	");
    }
    exportStr += tabs + "}" + "\n";
    return exportStr;
  }

  private String exportEndSite(String tabs) {
    // End sites write no CHANNELS line, whatever list they hold.
    return tabs + "End Site" + "\n" + tabs + "{" + "\n	" + tabs + getOffsetExport() + "\n" + tabs + "}" + "\n";
  }

  private String exportRoot() {
    String exportStr = "ROOT " + name + "\n";
    exportStr += "{" + "\n	" + getOffsetExport() + "\n	" + getChannelsExport() + "\n";
    for (BvhJoint joint : children) {
      exportStr += joint.export("	");
    }
    // The closing brace has no trailing newline, so text appended after the hierarchy starts on
    // that same line unless it begins with one.
    exportStr += "}";
    return exportStr;
  }

  public List<String> getChannels() {
    return channels;
  }

  private String getChannelsExport() {
    // The count comes from the list size; for example, threeChannels gives "CHANNELS 3 Zrotation
    // Xrotation Yrotation".
    String channelNames = channels.stream().collect(Collectors.joining(" "));
    return "CHANNELS " + channels.size() + " " + channelNames;
  }

  public List<BvhJoint> getChildren() {
    return children;
  }

  public boolean getIsEndSite() {
    return isEndSite;
  }

  public boolean getIsRoot() {
    return isRoot;
  }

  public String getName() {
    return name;
  }

  public float[] getOffset() {
    return offset;
  }

  private String getOffsetExport() {
    // Needs at least three entries and ignores any extras. Floats print in Java form, e.g. "OFFSET
    // 0.0 3.466 0.0".
    return "OFFSET " + offset[0] + " " + offset[1] + " " + offset[2];
  }

  public String getPath() {
    return path;
  }

  public double[][] getPositionDataset() {
    return positionDataset;
  }

  public double[][] getQuaternionDataset() {
    return quaternionDataset;
  }

  public void setChannels(List<String> channels) {
    this.channels = channels;
  }

  public void setChildren(List<BvhJoint> children) {
    this.children = children;
  }

  public void setIsEndSite(boolean isEndSite) {
    this.isEndSite = isEndSite;
  }

  public void setIsRoot(boolean isRoot) {
    this.isRoot = isRoot;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setOffset(float[] offset) {
    this.offset = offset;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setPositionDataset(double[][] positionDataset) {
    this.positionDataset = positionDataset;
  }

  public void setQuaternionDataset(double[][] quaternionDataset) {
    this.quaternionDataset = quaternionDataset;
  }

}
