/*
 * The three export kinds: summary metrics, detailed metrics, joint angles.
 */
package com.zalrito.mobilitylab.cs.export;

public enum ExportType {
	SUMMARY_METRICS, DETAILED_METRICS, JOINT_ANGLES
}
