/*
 * Builds two criteria groups: a user group whose User criterion targets t.userId, and a type group
 * whose enum criterion targets componentKey. Results are ordered by id, descending. resultClass
 * and the nested group's entityClass both name LogRecord, so the search and its type filter apply
 * to the same entity. The nested group's display name is "Type".
 */
package com.zalrito.mobilitylab.cs.misc.search;

import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.CriteriaGroup;
import cc.alcina.framework.common.client.search.SingleTableSearchDefinition;

import com.zalrito.mobilitylab.cs.persistent.LogRecord;

/**
 * Search over the log records, run by LogRecordSearcher: by user and by message type, newest
 * first.
 */
@Bean
public class LogrecordSearchDefinition extends SingleTableSearchDefinition {
	public LogrecordSearchDefinition() {
		UserCriteriaGroup userCriteriaGroup = new UserCriteriaGroup();
		UserCriterion userCriterion = new UserCriterion("User");
		// The user is matched on the record's userId property.
		userCriterion.setTargetPropertyName("t.userId");
		userCriteriaGroup.getCriteria().add(userCriterion);
		getCriteriaGroups().add(userCriteriaGroup);
		LogMessageTypeCriteriaGroup typeCriteriaGroup = new LogMessageTypeCriteriaGroup();
		LogMessageTypeEnumCriterion typeCriterion = new LogMessageTypeEnumCriterion("Type", true);
		// The message type is matched on the record's componentKey property.
		typeCriterion.setTargetPropertyName("componentKey");
		typeCriteriaGroup.getCriteria().add(typeCriterion);
		getCriteriaGroups().add(typeCriteriaGroup);
		setOrderPropertyName("id");
		setOrderAscending(false);
	}

	@Override
	public Class<?> resultClass() {
		return LogRecord.class;
	}

	@Bean
	public static class LogMessageTypeCriteriaGroup
			extends CriteriaGroup<LogMessageTypeEnumCriterion> {
		@Override
		public Class entityClass() {
			return LogRecord.class;
		}

		@Override
		public String getDisplayName() {
			return "Type";
		}
	}
}
