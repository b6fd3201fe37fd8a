// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.widget;

import com.google.gwt.user.datepicker.client.DatePicker;

/**
 * A date input with a popup date picker (GWT's DateBox).
 */
public class DateBox extends com.google.gwt.user.datepicker.client.DateBox {
	public DatePicker getPicker() {
		return getDatePicker();
	}
}
