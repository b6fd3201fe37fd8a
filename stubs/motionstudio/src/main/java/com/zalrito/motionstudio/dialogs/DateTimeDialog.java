// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.dialogs;

import com.zalrito.common.util.jvm.ReturnStatus;

import java.util.Calendar;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;

/**
 * Picks a date and time (calendar and clock), starting at the given epoch milliseconds. OK puts
 * the chosen time (epoch milliseconds, a Long) in the return status; Cancel leaves it null.
 */
public class DateTimeDialog extends Dialog {
	private final ReturnStatus returnStatus;

	private final long initialEpochMillis;

	private DateTime date;

	private DateTime time;

	public DateTimeDialog(Shell parentShell, ReturnStatus returnStatus, long epochMillis) {
		super(parentShell);
		this.returnStatus = returnStatus;
		this.initialEpochMillis = epochMillis;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Select Date and Time");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(initialEpochMillis);
		date = new DateTime(composite, SWT.CALENDAR);
		date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		time = new DateTime(composite, SWT.TIME);
		time.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
		return composite;
	}

	@Override
	protected void okPressed() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(date.getYear(), date.getMonth(), date.getDay(), time.getHours(),
				time.getMinutes(), time.getSeconds());
		returnStatus.setReturnObject(calendar.getTimeInMillis());
		returnStatus.setSuccess();
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		returnStatus.setCancelled();
		super.cancelPressed();
	}
}
