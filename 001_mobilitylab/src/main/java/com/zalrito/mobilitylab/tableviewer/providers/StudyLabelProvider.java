/*
 * Gives text for a four-column study table (name, description, start date, end date) and never an
 * image. A missing date leaves its cell blank instead of showing null, and a column index outside
 * 0 to 3 throws.
 */
package com.zalrito.mobilitylab.tableviewer.providers;

import com.zalrito.mobilitylab.cs.persistent.Study;

import java.util.Date;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class StudyLabelProvider implements ITableLabelProvider {

	public StudyLabelProvider() {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {

		String result = "";
		Study study = (Study) element;
		switch (columnIndex) {
		case 0:
			result = study.getName();
			break;
		case 1:
			result = study.getDescription();
			break;
		case 2:
			// Dates render with Date.toString, so the text follows the JVM default time zone.
			Date startDate = study.getStartDate();
			if (startDate == null) {
				result = "";
			} else {
				result = study.getStartDate().toString();
			}
			break;
		case 3:
			Date endDate = study.getEndDate();
			if (endDate == null) {
				result = "";
			} else {
				result = study.getEndDate().toString();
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

	/**
	 * Returning false means no property change alone makes the viewer relabel a study row.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

}
