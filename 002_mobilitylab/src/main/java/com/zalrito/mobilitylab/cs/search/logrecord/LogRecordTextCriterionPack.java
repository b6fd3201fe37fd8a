/*
 * Pairs a text criterion handler for log records with the searchable that LogRecordSearchables
 * adds first. The handler reaches LogRecordModelSearchDefinition through its base class.
 */
package com.zalrito.mobilitylab.cs.search.logrecord;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.LogRecord;

public class LogRecordTextCriterionPack {
	/**
	 * Takes on the text test through the base text-handler interface, with test receiving a log
	 * record and the search text.
	 */
	public static class LogRecordTextCriterionHandler
			extends LogRecordCriterionHandler<TextCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, LogRecord> {
		@Override
		public boolean test(LogRecord o, String text) {
			return false;
		}
	}

	public static class LogRecordTextCriterionSearchable
			extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public LogRecordTextCriterionSearchable() {
			super("");
		}
	}
}
