/*
 * Turns a study subject into four table cells: public ID, year of birth, height, and whether the
 * subject is a control. Absent values become empty cells instead of placeholders, and a column
 * index outside 0 to 3 throws.
 */
package com.zalrito.mobilitylab.tableviewer.providers;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class SubjectLabelProvider implements ITableLabelProvider {

	public SubjectLabelProvider() {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {

		String result = "";
		StudySubject subject = (StudySubject) element;
		switch (columnIndex) {
		case 0:
			result = subject.getPublicID();
			break;
		case 1:
			// -1 is only a starting value and is never shown. The year comes from the birth date
			// through the default Calendar, so a date in 1987 shows "1987".
			Integer yob = -1;
			if (subject.getDateOfBirth() == null) {
				result = "";
			} else {
				Date dob = subject.getDateOfBirth();
				Calendar cal = Calendar.getInstance();
				cal.setTime(dob);
				yob = cal.get(Calendar.YEAR);
				result = String.valueOf(yob);
			}
			break;
		case 2:
			Integer height = subject.getHeight();
			if (height != null) {
				// Height treats -1 as well as null as absent; both give a blank cell, and any
				// other value prints as a plain number.
				if (height == -1) {
					result = "";
				} else {
					result = String.valueOf(height);
				}
			} else {
				result = "";
			}
			break;
		case 3:
			// A control subject shows "Yes", and any other subject shows "No".
			boolean control = subject.getControl();
			if (control) {
				result = "Yes";
			} else {
				result = "No";
			}
			break;
		default:
			throw new RuntimeException("Should not happen");
		}
		return result;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

}
