/*
 * Offers log message type as an enum searchable, binding LogMessageTypeEnumCriterion to the
 * LogMessageTypeMx values. The strings "Log message" and "Type" are passed to the base
 * constructor.
 */
package com.zalrito.mobilitylab.cs.search.logrecord;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.misc.search.LogMessageTypeEnumCriterion;
import com.zalrito.mobilitylab.cs.persistent.LogMessageTypeMx;

public class LogRecordTypeSearchable extends
		BaseEnumCriterionPack.BaseEnumCriterionSearchable<LogMessageTypeMx, LogMessageTypeEnumCriterion> {
	public LogRecordTypeSearchable() {
		super(LogMessageTypeEnumCriterion.class, LogMessageTypeMx.class,
				"Log message", "Type");
	}
}
