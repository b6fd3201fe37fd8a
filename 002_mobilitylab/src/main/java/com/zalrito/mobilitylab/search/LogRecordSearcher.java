/*
 * Adjusts the query built for log record searches so that sorting by user sorts by user name
 * instead of by user id.
 */
package com.zalrito.mobilitylab.search;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.EqlWithParameters;
import cc.alcina.framework.common.client.search.SingleTableSearchDefinition;
import cc.alcina.framework.entity.persistence.BasicSearcher;
import cc.alcina.framework.entity.persistence.Searcher;

import com.zalrito.mobilitylab.cs.misc.search.LogrecordSearchDefinition;

@Registration({ Searcher.class, LogrecordSearchDefinition.class })
public class LogRecordSearcher extends BasicSearcher {
	@Override
	protected EqlWithParameters getEqlWithParameters(
			SingleTableSearchDefinition sdef, boolean withOrderClause) {
		EqlWithParameters ewp = super.getEqlWithParameters(sdef,
				withOrderClause);
		// Only the user-id sort is rewritten. For example "... ORDER BY t.userId" becomes " LEFT
		// JOIN t.user u ... ORDER BY UPPER(u.userName)", a case-insensitive name sort; the left
		// join keeps records that have no user.
		if (ewp.eql.contains("ORDER BY t.userId")) {
			ewp.eql = " LEFT JOIN t.user u "
					+ ewp.eql.replace("ORDER BY t.userId",
							"ORDER BY UPPER(u.userName)");
		}
		return ewp;
	}
}
