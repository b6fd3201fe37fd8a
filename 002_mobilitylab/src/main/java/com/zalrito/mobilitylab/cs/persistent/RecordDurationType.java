/*
 * Declares the three recording duration kinds as a reflected enum.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

@Reflected
public enum RecordDurationType {
	FIXED, INDETERMINATE, EXTERNAL_SYNC
}
