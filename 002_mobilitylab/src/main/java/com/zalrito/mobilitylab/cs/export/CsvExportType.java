/*
 * Enumerates five kinds of CSV export, from summary metrics to joint angles.
 */
package com.zalrito.mobilitylab.cs.export;

public enum CsvExportType
{
	SUMMARY_METRICS,
	DETAILED_METRICS, 
	COMPACT_DATA_TRANSFER, 
	VERBOSE_DATA_TRANSFER, 
	JOINT_ANGLES
}
