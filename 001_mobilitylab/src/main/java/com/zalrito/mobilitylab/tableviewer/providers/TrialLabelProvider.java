/*
 * Renders trials in a nine-column JFace table: number, test name, condition, date, notes, status,
 * inclusion in analysis, server upload and external ID. Cell text comes from the trial and the
 * ModelProvider singleton. The upload columns also depend on whether the Activator reports a
 * server and an OPDM association, and on the external-ID user option. The test-name column reads
 * the rows already present in the table viewer passed to the constructor, so that viewer must be
 * the one this provider labels.
 */
package com.zalrito.mobilitylab.tableviewer.providers;

import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.motionstudio.properties.UserOptionsPropertyManager;
import com.zalrito.motionstudio.util.ImageUtil;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableItem;

public class TrialLabelProvider implements ITableLabelProvider {

	/**
	 * Its current rows are scanned to number repeats of the same test; set once by the
	 * constructor.
	 */
	TableViewer tableViewer = null;

	public TrialLabelProvider(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	public Image getColumnImage(Object element, int columnIndex) {

		Image image = null;
		Trial trial = (Trial) element;
		// Images appear only in the status and server-upload columns; any index outside 0 to 8
		// throws.
		switch (columnIndex) {
		case 0: // Trial Number
		case 1: // Test Name
		case 2: // Condition Name
		case 3: // Date
			break;
		case 4: // Notes
			image = null;
			break;
		case 5: // Status
			// Complete or valid trials get a green check, invalid ones a red cross, and any other
			// state an orange warning.
			if (trial.complete() || trial.valid()) {
				image = ImageUtil.CHECK_MARK_GREEN_32;
			} else if (trial.invalid()) {
				image = ImageUtil.CROSS_RED_32;
			} else {
				image = ImageUtil.WARNING_ORANGE_32;
			}
			break;
		case 6: // Included In Analysis
			image = null;
			break;
		case 7: // Server Uploaded
			// With a server, the OPDM sync state or the data-upload flag chooses between check and
			// warning; without a server the column never gets an image.
			if (Activator.isAssociatedWithServer()) {
				if (Activator.isAssociatedWithOPDM()) {
					if (trial.providePrimitiveOpdmSynchronized()) {
						image = ImageUtil.CHECK_MARK_GREEN_32;
					} else {
						image = ImageUtil.WARNING_ORANGE_32;
					}
				} else {
					if (trial.getDataUpload().getUploaded()) {
						image = ImageUtil.CHECK_MARK_GREEN_32;
					} else {
						image = ImageUtil.WARNING_ORANGE_32;
					}
				}
			} else {
				if (UserOptionsPropertyManager.getInstance()
						.isEnabled(UserOptionsPropertyManager.MOBILITY_LAB_USE_EXTERNAL_ID)) {
					image = null;
				} else {
					image = null;
				}
			}
			break;
		case 8: // External Id
			if (UserOptionsPropertyManager.getInstance()
					.isEnabled(UserOptionsPropertyManager.MOBILITY_LAB_USE_EXTERNAL_ID)) {
				image = null;
			} else {
				image = null;
			}
			break;
		default:
			throw new RuntimeException("Should not happen");
		}

		return image;
	}

	public String getColumnText(Object element, int columnIndex) {

		String result = "";
		Trial trial = (Trial) element;
		switch (columnIndex) {
		case 0: // Trial Number
			// The number is the trial's position within its session, as computed by ModelProvider.
			result = String.valueOf(ModelProvider.getInstance().getTrialNumberWithinSession(trial));
			break;
		case 1: // Test Name
			String testName = "";
			if (trial.getTestDefinition() != null) {
				testName = trial.getTestDefinition().getTestName();
			}
			// Numbers this trial among rows with the same test name, stopping at the row that
			// equals it. For example, rows Walk, Sway, Walk give the third row "Walk trial 2". If
			// the trial is not yet in the table, the count is every matching row plus one.
			TableItem[] tableItems = tableViewer.getTable().getItems();
			int trialNumber = 1;
			for (int i = 0; i < tableItems.length; i++) {
				String tableItemTestName = "";
				// A row with no test definition counts as an empty test name, so it matches trials
				// that also lack one.
				if (((Trial) tableItems[i].getData()).getTestDefinition() != null) {
					tableItemTestName = ((Trial) tableItems[i].getData()).getTestDefinition().getTestName();
				}
				if (tableItemTestName.equals(testName)) {
					if (trial.equals((Trial) tableItems[i].getData())) {
						break;
					} else {
						trialNumber++;
					}
				}
			}
			String trialNumberString = Integer.toString(trialNumber);
			result = testName + " trial " + trialNumberString;

			break;
		case 2: // Condition Name
			String conditionName = "";
			if (trial.getTestDefinition() != null) {
				conditionName = trial.getTestDefinition().getConditionName();
			}
			result = conditionName;
			break;
		case 3: // Date
			result = trial.provideDateString();
			break;
		case 4: // Notes
			String notesAndLog = trial.getNotes();
			// Empty notes show the log alone. Otherwise a non-empty log is appended after " :: ",
			// as in "late start :: sensor reset". A null log is set to "" on the trial itself, so
			// drawing this cell changes the model.
			if (notesAndLog.isEmpty()) {
				notesAndLog = trial.getLog();
			} else if (trial.getLog() == null) {
				trial.setLog("");
			} else if (!trial.getLog().isEmpty()) {
				notesAndLog += (" :: " + trial.getLog());
			}

			result = notesAndLog;
			break;
		case 5: // Status
			result = trial.provideStatusLabel();
			break;
		case 6: // Included In Analysis
			// A trial that has not been recorded leaves the cell blank, whatever its include flag.
			if (!trial.recorded()) {
				result = "";
			} else if (trial.getIncludeInAnalysis()) {
				result = "Yes";
			} else {
				result = "No";
			}
			break;
		case 7: // Server Uploaded
			// With a server, OPDM sync or the data-upload flag gives "Yes" or "No". Without a
			// server, the cell shows the external ID when the external-ID option is on, and null
			// otherwise.
			if (Activator.isAssociatedWithServer()) {
				if (Activator.isAssociatedWithOPDM()) {
					result = trial.providePrimitiveOpdmSynchronized() ? "Yes" : "No";
				} else {
					result = trial.getDataUpload().getUploaded() ? "Yes" : "No";
				}
			} else {
				if (UserOptionsPropertyManager.getInstance()
						.isEnabled(UserOptionsPropertyManager.MOBILITY_LAB_USE_EXTERNAL_ID)) {
					result = trial.getExternalId();
				} else {
					result = null;
				}
			}
			break;
		case 8: // External Id
			// This is the same option check as the no-server branch of the upload column; when the
			// option is off the cell text is null.
			if (UserOptionsPropertyManager.getInstance()
					.isEnabled(UserOptionsPropertyManager.MOBILITY_LAB_USE_EXTERNAL_ID)) {
				result = trial.getExternalId();
			} else {
				result = null;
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
	 * Returning false means no property change alone makes the viewer relabel a trial row.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

}
