/*
 * Shows a title-area dialog of report options in which each checkbox takes its starting state from
 * the shared MobilityLab property store and writes every change straight back under its own
 * "report_include_*" key, so the choices persist without any save step. The analysis scope given
 * at construction selects the information message shown under the title. A Filters button chooses
 * between showing and removing a filter group based on a flag. When a trial filter composite is
 * present and undisposed, Continue saves it before closing. Shell close events are refused, so the
 * dialog is left only through its buttons.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.composites.TrialFilterComposite;
import com.zalrito.mobilitylab.cs.export.GraphScope;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.motionstudio.util.DialogUtil;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Options dialog for report generation; the property store, not this object, is where the checkbox
 * choices live.
 */
public class ReportDialog extends TitleAreaDialog {

	Composite parent;
	Composite mainComposite;
	Button includeRawDataPlotsCheckbox;
	Button includeLongitudinalPlotsCheckbox;
	Button includeMeasureDocumentationCheckbox;
	Button includeGaitVariabilityCheckbox;
	Button includeAllGaitCyclesCheckbox;
	GraphScope analysisScope;
	Group filterGroup;
	Button filtersConfigButton;
	/**
	 * True while the filter group is shown; the Filters button reads it to choose between removing
	 * and adding the group.
	 */
	boolean filterConfigViewable = false;
	/**
	 * Null whenever no filter group is shown, which is why Continue checks it before saving.
	 */
	TrialFilterComposite trialFilter;
	Study study;
	/**
	 * Supplies the "bold" font used for the option labels.
	 */
	FontRegistry fontRegistry = FontUtil.getRegistry();
	

	public ReportDialog(Shell parentShell, GraphScope analysisScope, Study study) {
		super(parentShell);
		this.analysisScope = analysisScope;
		this.study = study;
	}

	public void create() {
		super.create();
		// Set the title
		setTitle("Mobility Lab Report Options");
		setTitleImage(ImageUtil.PDF_32);
	}
	
	/**
	 * Builds the message and the controls in a single column, one per row, and keeps the parent so
	 * removeFilterGroup can repack it later.
	 */
	protected Control createDialogArea(Composite parent) {
		this.parent = parent;
		
		parent.setLayout(new GridLayout());
		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		mainComposite.setLayoutData(gridData);
		 		
		// Any scope other than the three handled leaves the message empty.
		String infoString = "";
		if (analysisScope == GraphScope.Subject) {
			infoString = "All sessions and trials belonging to the subject selected in your Subjects table will be included in the report";
		} else if (analysisScope == GraphScope.Session) {
			infoString = "All trials belonging to the session selected in your Sessions table will be included in the report";
		} else if (analysisScope == GraphScope.Trial) {
			infoString = "The trial selected in your Trials table will be included in the report";
		}
		setMessage(infoString, IMessageProvider.INFORMATION);
		
		
		includeGaitVariabilityCheckbox = new Button(mainComposite, SWT.CHECK);
		includeGaitVariabilityCheckbox.setFont(fontRegistry.get("bold"));
		includeGaitVariabilityCheckbox.setText("Include gait variability section? (only applicable for some test types)");
		includeGaitVariabilityCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Stores the state as the string "true" or "false" the moment the box is toggled,
				// so Cancel does not undo it.
				MobilityLabPropertyManager.getInstance().setPropertyValue("report_include_gait_variability", String.valueOf(includeGaitVariabilityCheckbox.getSelection()));
			}
		});
		// Boolean.valueOf gives false for a missing (null) or non-"true" value, so an option never
		// set before starts unchecked; setSelection fires no selection event, so this does not
		// write back.
		includeGaitVariabilityCheckbox.setSelection(Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("report_include_gait_variability")));
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		includeGaitVariabilityCheckbox.setLayoutData(gridData);
		
		includeLongitudinalPlotsCheckbox = new Button(mainComposite, SWT.CHECK);
		includeLongitudinalPlotsCheckbox.setFont(fontRegistry.get("bold"));
		includeLongitudinalPlotsCheckbox.setText("Include longitudinal plots?");
		includeLongitudinalPlotsCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MobilityLabPropertyManager.getInstance().setPropertyValue("report_include_longitudinal_plots", String.valueOf(includeLongitudinalPlotsCheckbox.getSelection()));
			}
		});
		includeLongitudinalPlotsCheckbox.setSelection(Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("report_include_longitudinal_plots")));
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		includeLongitudinalPlotsCheckbox.setLayoutData(gridData);
		
		
		includeMeasureDocumentationCheckbox = new Button(mainComposite, SWT.CHECK);
		includeMeasureDocumentationCheckbox.setFont(fontRegistry.get("bold"));
		includeMeasureDocumentationCheckbox.setText("Include measure documentation?");
		includeMeasureDocumentationCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MobilityLabPropertyManager.getInstance().setPropertyValue("report_include_measure_documentation", String.valueOf(includeMeasureDocumentationCheckbox.getSelection()));
			}
		});
		includeMeasureDocumentationCheckbox.setSelection(Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("report_include_measure_documentation")));
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		includeMeasureDocumentationCheckbox.setLayoutData(gridData);
		
		includeRawDataPlotsCheckbox = new Button(mainComposite, SWT.CHECK);
		includeRawDataPlotsCheckbox.setFont(fontRegistry.get("bold"));
		includeRawDataPlotsCheckbox.setText("Include raw data plots?");
		includeRawDataPlotsCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MobilityLabPropertyManager.getInstance().setPropertyValue("report_include_raw_data_plots", String.valueOf(includeRawDataPlotsCheckbox.getSelection()));
			}
		});
		includeRawDataPlotsCheckbox.setSelection(Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("report_include_raw_data_plots")));
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		includeRawDataPlotsCheckbox.setLayoutData(gridData);
		
		// Spacer
		new Label(mainComposite, SWT.NONE);
		
		includeAllGaitCyclesCheckbox = new Button(mainComposite, SWT.CHECK);
		includeAllGaitCyclesCheckbox.setFont(fontRegistry.get("bold"));
		includeAllGaitCyclesCheckbox.setText("Include all gait cycles? (only applicable for some test types)");
		includeAllGaitCyclesCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MobilityLabPropertyManager.getInstance().setPropertyValue("report_include_all_gait_cycles", String.valueOf(includeAllGaitCyclesCheckbox.getSelection()));
			}
		});
		includeAllGaitCyclesCheckbox.setSelection(Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("report_include_all_gait_cycles")));
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		includeAllGaitCyclesCheckbox.setLayoutData(gridData);
		
		// Read-only wrapped text explaining the effect of the all-gait-cycles option directly
		// above it.
		Text details = new Text(mainComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
		details.setText("By default, the above option is disabled and the first, last, and all gait cycles that overlap with postural "
				+ "transitions (turns, sit-to-stand, turn-to-sit) are removed such that only \"steady-state\" cycles are reported. "
				+ "The normative data will be inaccurate if you select this option." );
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		// A wrapping Text needs a width hint; without it the grid sizes it to its unwrapped
		// one-line length and widens the dialog.
		gridData.widthHint = 500;
		details.setLayoutData(gridData);
		
		filtersConfigButton = new Button(mainComposite, SWT.FLAT);
		filtersConfigButton.setText("Filters");
		filtersConfigButton.setImage(ImageUtil.EXPAND);
		filtersConfigButton.setFont(FontUtil.getRegistry().get("bold"));
		filtersConfigButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The flag, not the button image, decides the action, so the two must be kept in
				// step.
				if (filterConfigViewable) {
					removeFilterGroup();
				} else {
					addFilterGroup();
				}

			}
		});
		gridData = new GridData(GridData.CENTER, GridData.CENTER, true, false);
		gridData.horizontalSpan = 7;
		filtersConfigButton.setLayoutData(gridData);
		
		return parent;
	}

	/**
	 * Replaces the default button bar with two columns, one per button, aligned to the end of the
	 * row.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		/**
		 * Change the default layout of the button bar
		 */
		parent.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
		parent.setLayoutData(gridData);

		/**
		 * Create the "Continue" button
		 */
		Button continueButton = createButton(parent, IDialogConstants.IGNORE_ID, "Continue", true);
		continueButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Saves filter settings only while a live filter composite exists; after
				// removeFilterGroup it is null and nothing is saved here.
				if (trialFilter != null && !trialFilter.isDisposed()) {
					trialFilter.save();
				}
				close();
			}
		});
		/**
		 * Create the "Cancel" button
		 */
		Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setReturnCode(CANCEL);
				close();
			}
		});
	}

	/**
	 * Returning false makes the dialog ignore the window close box and Escape, so Continue or
	 * Cancel must be used.
	 */
	protected boolean canHandleShellCloseEvent() {
		return false;
	}
	
	private void addFilterGroup() {
	}

	/**
	 * Precondition: trialFilter and filterGroup must be non-null, which holds only while the group
	 * is shown.
	 */
	private void removeFilterGroup() {
		// Saved before disposal so the filter choices survive after the composite is gone.
		trialFilter.save();
		// Disposes each child first and then the group itself, removing the whole filter area from
		// the dialog.
		Control[] children = filterGroup.getChildren();
		for (int i = 0; i < children.length; i++) {
			Control child = children[i];
			child.dispose();
		}
		filterGroup.dispose();
		// Cleared so Continue no longer tries to save a disposed composite.
		trialFilter = null;
		
		DialogUtil.repackComposite(parent);
		DialogUtil.repackComposite(parent);

		// Resets the toggle state and icon so the next Filters click takes the add branch.
		filterConfigViewable = false;
		filtersConfigButton.setImage(ImageUtil.EXPAND);
	}
	
}
