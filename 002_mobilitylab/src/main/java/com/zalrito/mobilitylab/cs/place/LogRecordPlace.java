/*
 * Place titled Log Records over LogRecord entities, built like the audit log place. It extends
 * BindablePlace directly, so it declares the Auditors group permission and the Bean marker itself
 * rather than sitting under MxEntityPlace. Its BindablePlaceTokenizer pairs LogRecord with a
 * dotted prefix, and the place supplies LogRecordModelSearchDefinition.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.place.BindablePlace;
import cc.alcina.framework.gwt.client.place.BindablePlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.LogRecord;
import com.zalrito.mobilitylab.cs.search.logrecord.LogRecordModelSearchDefinition;

@Permission(access = AccessLevel.GROUP, rule = "Auditors")
@Bean
public class LogRecordPlace
		extends BindablePlace<LogRecordModelSearchDefinition> {
	@Override
	protected LogRecordModelSearchDefinition createSearchDefinition() {
		return new LogRecordModelSearchDefinition();
	}

	@Override
	public String toNameString() {
		return "Log Records";
	}

	public static class LogRecordPlaceTokenizer extends
			BindablePlaceTokenizer<LogRecord, LogRecordModelSearchDefinition, LogRecordPlace> {
		@Override
		public String getPrefix() {
			// Plural, unlike the singular prefixes of the entity places.
			return "log.records";
		}

		@Override
		public Class<LogRecord> getModelClass() {
			return LogRecord.class;
		}
	}
}
