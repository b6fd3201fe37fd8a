/*
 * Enumerates five analysis kinds: two report sizes, validation, export and backup.
 */
package com.zalrito.mobilitylab.cs.export;

public enum AnalysisType {
	Compact_Report,
	Full_Report,
	Validation,
	Export,
	Backup
}
