// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain.search;

import java.util.Date;

import cc.alcina.framework.common.client.search.DateCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.StandardSearchOperator;

/**
 * Helpers for criterion handlers.
 */
public class SearchHandlerUtil {
	/**
	 * Whether the date passes the date criterion: a criterion without value
	 * passes everything; a missing date passes if allowNull. A from-criterion
	 * (operator >= or >) passes dates from the start of its day on, a
	 * to-criterion (<= or <) dates until the end of its day; otherwise the
	 * same day.
	 */
	public static boolean allowDate(DateCriterion criterion, Date date,
			boolean allowNull) {
		Date value = criterion.getValue();
		if (value == null) {
			return true;
		}
		if (date == null) {
			return allowNull;
		}
		long dayStart = startOfDay(value);
		long dayEnd = dayStart + 24L * 60 * 60 * 1000;
		long time = date.getTime();
		StandardSearchOperator operator = criterion.getOperator();
		if (operator == null) {
			operator = StandardSearchOperator.EQUALS;
		}
		switch (operator) {
		case GREATER_THAN_OR_EQUAL_TO:
			return time >= dayStart;
		case GREATER_THAN:
			return time >= dayEnd;
		case LESS_THAN_OR_EQUAL_TO:
			return time < dayEnd;
		case LESS_THAN:
			return time < dayStart;
		default:
			return time >= dayStart && time < dayEnd;
		}
	}

	private static long startOfDay(Date date) {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
		calendar.set(java.util.Calendar.MINUTE, 0);
		calendar.set(java.util.Calendar.SECOND, 0);
		calendar.set(java.util.Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
