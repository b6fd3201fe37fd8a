/*
 * Maps a Session to five table columns: type, trial count, start date, notes and status label.
 * Only the status column gets an icon. The listener and dispose methods do nothing, and no
 * property change is reported as needing a relabel.
 */
package com.zalrito.mobilitylab.tableviewer.providers;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Session.SessionStatus;
import com.zalrito.motionstudio.util.ImageUtil;

import java.util.Date;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class SessionLabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;
		Session session = (Session) element;
		// Columns 0 to 3 carry no image; any index outside 0 to 4 throws.
		switch (columnIndex) {
		case 0:
		case 1:
		case 2:
		case 3:
			break;
		case 4:
			// COMPLETE or VALID gets the green check; every other status, INVALID included, gets
			// the orange warning.
			SessionStatus status = session.provideStatus();
			if (status.equals(SessionStatus.COMPLETE) || status.equals(SessionStatus.VALID)) {
				image = ImageUtil.CHECK_MARK_GREEN_32;
			} else if (status.equals(SessionStatus.INVALID)) {
				image = ImageUtil.WARNING_ORANGE_32;
			} else {
				image = ImageUtil.WARNING_ORANGE_32;
			}
			break;
		default:
			throw new RuntimeException("Should not happen");
		}
		return image;
	}

	public String getColumnText(Object element, int columnIndex) {

		String result = "";
		Session session = (Session) element;
		switch (columnIndex) {
		case 0:
			result = session.getType();
			break;
		case 1:
			// Shows how many trials the session provides; for example, three trials show "3".
			result = String.valueOf(session.provideTrials().size());
			break;
		case 2:
			Date startDate = session.getStartDate();
			// A session without a start date shows "Not Started"; otherwise the text is
			// Date.toString, which uses the JVM default time zone.
			if (startDate == null) {
				result = "Not Started";
			} else {
				result = session.getStartDate().toString();
			}
			break;
		case 3:
			result = session.getNotes();
			break;
		case 4:
			result = session.provideStatusLabel();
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
	 * Returning false tells the viewer that no property change requires relabeling a study row.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

}
