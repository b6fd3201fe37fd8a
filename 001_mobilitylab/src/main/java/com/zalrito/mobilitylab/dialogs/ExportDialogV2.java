/*
 * Shows a title-area dialog where the user picks which export outputs to produce and, for exports
 * wider than one trial, which trials to include. Each checkbox is bound by reflection to a boolean
 * property of the export options taken from the given export definition, so that definition is
 * edited in place as boxes change. A Filters button expands or collapses a group holding a trial
 * filter composite that writes into the definition's trial filters; the filter is saved when the
 * group collapses and again on Export. Export will not close the dialog until at least one output
 * format is selected.
 */
package com.zalrito.mobilitylab.dialogs;

import cc.alcina.framework.common.client.Reflections;
import cc.alcina.framework.entity.SEUtilities;

import com.zalrito.mobilitylab.composites.TrialFilterComposite;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.export.GraphScope;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.util.DialogUtil;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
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

public class ExportDialogV2 extends TitleAreaDialog {
	/**
	 * Holds every control of the dialog area; the filter group is also created inside it, below
	 * the checkboxes and the Filters button.
	 */
	Composite mainComposite;
	Button exportSummaryAnalysisResultsCheckbox;
	Button exportDetailedAnalysisResultsCheckbox;
	Button exportJointAnglesCheckbox;
	Button exportJointAnglesHDFCheckbox;
	Button exportRawDataCheckbox;
	Button exportXMLCheckbox;
	Button compressExportCheckbox;
	Group filterGroup;
	Button filtersConfigButton;
	/**
	 * True while the filter group exists, so the Filters button knows whether to build or tear it
	 * down.
	 */
	boolean filterConfigViewable = false;
	TrialFilterComposite trialFilter;
	FontRegistry fontRegistry;
	/**
	 * Kept so the dialog can be repacked when the filter group is added or removed after it is
	 * shown.
	 */
	Composite parent;
	ExportContentDefinition exportDef;
	Study study;
	/**
	 * Both cached from the definition in the constructor: checkboxes write into exportOptions, the
	 * filter composite into trialFilters.
	 */
	private ExportContentDefinition.TrialFilters trialFilters;
	private ExportContentDefinition.ExportOptions exportOptions;

	public ExportDialogV2(Shell parentShell,
			ExportContentDefinition exportDef, Study study) {
		super(parentShell);
		this.exportDef = exportDef;
		exportOptions = exportDef.getExportOptions();
		trialFilters = exportDef.getTrialFilters();
		this.study = study;
		fontRegistry = FontUtil.getRegistry();
	}

	public void create() {
		// The title area's controls exist only after super.create(), so the title, message and
		// image must be set after it.
		super.create();
		setTitle("Export Data");
		setMessage(
				"Use this tool to export your data for offline analysis or backup",
				IMessageProvider.INFORMATION);
		setTitleImage(ImageUtil.SPREADSHEET_32);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Control createDialogArea(Composite parent) {
		// Stored for addFilterGroup and removeFilterGroup, which repack this composite.
		this.parent = parent;
		parent.setLayout(new GridLayout());
		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout());
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		// Gives the main column a preferred width of 550 pixels, within which the wrapped info
		// text and the checkboxes are laid out.
		gridData.widthHint = 550;
		mainComposite.setLayoutData(gridData);

		Text info = new Text(mainComposite, SWT.BORDER | SWT.READ_ONLY
				| SWT.MULTI | SWT.WRAP);
		String infoString = "\n \u2022 Select the type of data you wish to export\n\n";
		// Builds the bullet text from the scope; for example, Subject scope yields the "select the
		// type" bullet, the selected-subject bullet and then the filtering hint added below.
		switch (exportDef.getGraphScope()) {
		case Study:
			infoString += " \u2022 All trials of all subjects will be exported";
			break;
		case Subject:
			infoString += " \u2022 All trials of the selected subject will be exported";
			break;
		case Trial:
			infoString += " \u2022 Only the current trial will be included in the export";
			break;
		default:
			break;
		}
		// Filtering is offered only when more than one trial can be exported, matching the Filters
		// button created further down.
		if (exportDef.getGraphScope() != GraphScope.Trial) {
			infoString += "\n\n \u2022 You can filter which trials are exported by using the filtering options below";
		}
		infoString += "\n";
		info.setText(infoString);
		info.setEditable(false);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		info.setLayoutData(gridData);

		// Empty label used as a spacer row between the info text and the checkboxes.
		new Label(mainComposite, SWT.NONE);

		exportSummaryAnalysisResultsCheckbox = new Button(mainComposite,
				SWT.CHECK);
		exportSummaryAnalysisResultsCheckbox.setFont(fontRegistry
				.get("bold"));
		exportSummaryAnalysisResultsCheckbox
				.setText("Summary analysis results (all trials in one CSV file)?");
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		exportSummaryAnalysisResultsCheckbox.setLayoutData(gridData);
		bindBoolean(exportSummaryAnalysisResultsCheckbox, exportOptions,
				"includeCompactMetricsCsv");
		exportDetailedAnalysisResultsCheckbox = new Button(mainComposite,
				SWT.CHECK);
		exportDetailedAnalysisResultsCheckbox.setFont(fontRegistry
				.get("bold"));
		exportDetailedAnalysisResultsCheckbox
				.setText("Detailed analysis results (each trial in its own detailed CSV file)?");
		bindBoolean(exportDetailedAnalysisResultsCheckbox, exportOptions,
				"includeVerboseMetricsCsv");
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		exportDetailedAnalysisResultsCheckbox.setLayoutData(gridData);

		// The two joint angle options exist only in this application state; otherwise these two
		// fields stay null.
		if (Activator.getApplicationState().equals("MOBILITY_KINEMATICS")) {
			exportJointAnglesCheckbox = new Button(mainComposite, SWT.CHECK);
			exportJointAnglesCheckbox.setFont(fontRegistry
					.get("bold"));
			exportJointAnglesCheckbox.setText("Joint Angles (CSV format)?");
			bindBoolean(exportJointAnglesCheckbox, exportOptions,
					"includeJointAnglesCsv");
			gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
			exportJointAnglesCheckbox.setLayoutData(gridData);

			exportJointAnglesHDFCheckbox = new Button(mainComposite, SWT.CHECK);
			exportJointAnglesHDFCheckbox
					.setFont(fontRegistry.get("bold"));
			exportJointAnglesHDFCheckbox
					.setText("Joint Angles (HDF format)?");
			bindBoolean(exportJointAnglesHDFCheckbox, exportOptions,
					"includeJointAnglesHdf");
			gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
			exportJointAnglesHDFCheckbox.setLayoutData(gridData);
		}

		exportXMLCheckbox = new Button(mainComposite, SWT.CHECK);
		exportXMLCheckbox.setFont(fontRegistry.get("bold"));
		exportXMLCheckbox.setText("Export Metadata (XML format)?");
		bindBoolean(exportXMLCheckbox, exportOptions, "includeMetadataXml");
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		exportXMLCheckbox.setLayoutData(gridData);

		exportRawDataCheckbox = new Button(mainComposite, SWT.CHECK);
		exportRawDataCheckbox.setFont(fontRegistry.get("bold"));
		exportRawDataCheckbox.setText("Raw inertial data (HDF format)?");
		bindBoolean(exportRawDataCheckbox, exportOptions, "includeRecordingData");
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		exportRawDataCheckbox.setLayoutData(gridData);

		compressExportCheckbox = new Button(mainComposite, SWT.CHECK);
		compressExportCheckbox.setFont(fontRegistry.get("bold"));
		compressExportCheckbox.setText("Compress export into a single zip file?");
		bindBoolean(compressExportCheckbox, exportOptions, "compressData");
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		compressExportCheckbox.setLayoutData(gridData);

		// Only study and subject scopes get a Filters button; createButtonsForButtonBar relies on
		// the same test before calling addFilterGroup.
		if (exportDef.getGraphScope() != GraphScope.Trial) {
			filtersConfigButton = new Button(mainComposite, SWT.FLAT);
			filtersConfigButton.setText("Filters");
			filtersConfigButton.setImage(ImageUtil.EXPAND);
			filtersConfigButton.setFont(FontUtil.getRegistry().get(
					"bold"));
			filtersConfigButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Toggles the filter group; each collapse saves and disposes it, and each
					// expand builds a fresh composite from trialFilters.
					if (filterConfigViewable) {
						removeFilterGroup();
					} else {
						addFilterGroup(true);
					}
				}
			});
			gridData = new GridData(GridData.CENTER, GridData.CENTER, true, false);
			gridData.horizontalSpan = 7;
			filtersConfigButton.setLayoutData(gridData);
		}
		
		return parent;
	}

	/**
	 * Links a checkbox to a boolean bean property by name: the box starts with the property's
	 * current value, and each toggle writes the new value back straight away, not only when Export
	 * is pressed.
	 */
	private void bindBoolean(Button control, final Object bean,
			final String propertyName) {
		SEUtilities.getPropertyDescriptorByName(bean.getClass(), propertyName);
		control.setSelection((Boolean) Reflections.propertyAccessor()
				.getPropertyValue(bean, propertyName));
		control.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Reflections.propertyAccessor().setPropertyValue(bean,
						propertyName, control.getSelection());
			}
		});
	}

	/**
	 * Builds a two-column bar with Export and Cancel; it runs after createDialogArea, so
	 * mainComposite and the Filters button already exist.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.END, GridData.FILL, true, false);
		parent.setLayoutData(gridData);
		// The button is created with the IGNORE id rather than OK, so the base dialog's own OK
		// handling does not close it; the listener below does the checks and closes.
		Button continueButton = createButton(parent, IDialogConstants.IGNORE_ID,
				"Export", true);
		continueButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// If no output is selected, an information box is shown and the dialog stays open.
				if (!exportDef.getExportOptions()
						.provideHasSelectedFormat()) {
					MessageDialog.openInformation(parent.getShell(),
							"Cannot Export Data",
							"You must select at least one export format");
				} else {
					// The filter composite is saved before close(), which disposes the widgets;
					// the isDisposed test covers a composite that has already been torn down.
					if (trialFilter != null && !trialFilter.isDisposed()) {
						trialFilter.save();
					}
					close();
				}
			}
		});
		continueButton.setFocus();
		Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID,
				"Cancel", false);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setReturnCode(IDialogConstants.CANCEL_ID);
				close();
			}
		});
		// If filters were already chosen, the dialog opens with the filter group expanded; no
		// repack is requested because the dialog has not been sized yet.
		if (exportDef.getGraphScope() != GraphScope.Trial
				&& exportDef.getTrialFilters()
						.provideHasSelectedItem()) {
			addFilterGroup(false);
		}
	}

	/**
	 * Returning false makes the window's close box do nothing, so the dialog ends only through
	 * Export or Cancel.
	 */
	protected boolean canHandleShellCloseEvent() {
		return false;
	}

	/**
	 * Adds the filter group under the Filters button and switches its icon to collapse; repack is
	 * true only when called from the button, after the dialog is already shown.
	 */
	private void addFilterGroup(boolean repack) {
		filterGroup = new Group(mainComposite, SWT.SHADOW_ETCHED_IN);
		filterGroup.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		filterGroup.setLayoutData(gridData);
		trialFilter = new TrialFilterComposite(filterGroup, study,
				trialFilters);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		trialFilter.setLayoutData(gridData);
		filterConfigViewable = true;
		filtersConfigButton.setImage(ImageUtil.COLLAPSE);
		filterGroup.moveBelow(filtersConfigButton);
		if (repack) {
			DialogUtil.repackComposite(parent);
			DialogUtil.repackComposite(parent);
		}
	}

	private void removeFilterGroup() {
		// Saves the filter before disposal so its choices survive in trialFilters and reappear
		// when the group is rebuilt.
		trialFilter.save();
		Control[] children = filterGroup.getChildren();
		for (int i = 0; i < children.length; i++) {
			Control child = children[i];
			child.dispose();
		}
		filterGroup.dispose();
		// Cleared so the Export handler skips saving a composite that no longer exists.
		trialFilter = null;
		DialogUtil.repackComposite(parent);
		DialogUtil.repackComposite(parent);
		filterConfigViewable = false;
		filtersConfigButton.setImage(ImageUtil.EXPAND);
	}
}
