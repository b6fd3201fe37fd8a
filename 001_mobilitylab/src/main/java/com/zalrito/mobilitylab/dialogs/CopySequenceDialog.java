/*
 * Copies either one test type or one test sequence into a study the user picks, choosing a free
 * name when the original one is taken. The constructor used fixes the mode, and the combo listener
 * keeps targetStudy in step with the selection. Pressing OK runs doCopy on the UI thread, which
 * may ask for confirmation before it writes anything through ModelProvider. Test types keep their
 * test name and get a new condition name, while sequences get a new sequence name. When a sequence
 * goes to another study, the test types it refers to are copied too, unless they already exist
 * there.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.common.util.jvm.StringUtil;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CopySequenceDialog extends TitleAreaDialog {

	/**
	 * Picks which definition field is set and which branch doCopy takes.
	 */
	enum DialogMode {
		TEST, SEQUENCE
	};

	DialogMode dialogMode;

	Study sourceStudy;

	/**
	 * Starts equal to sourceStudy and changes only through the combo listener, so doCopy compares
	 * the two by reference to tell a same-study copy from a cross-study one.
	 */
	Study targetStudy;

	/**
	 * Only one of these two is non-null, matching the dialogMode that the chosen constructor sets.
	 */
	TestDefinition testDefinition = null;

	ProtocolDefinition testSequenceDefinition = null;

	Combo studyCombo;

	FontRegistry fontRegistry;

	public CopySequenceDialog(final Shell parentShell, final Study study, final TestDefinition testDefinition) {
		super(parentShell);
		this.testDefinition = testDefinition;
		this.dialogMode = DialogMode.TEST;
		sourceStudy = study;
		targetStudy = study;
		fontRegistry = FontUtil.getRegistry();
	}

	public CopySequenceDialog(final Shell parentShell, final Study study,
	        final ProtocolDefinition testSequenceDefinition) {
		super(parentShell);
		this.testSequenceDefinition = testSequenceDefinition;
		this.dialogMode = DialogMode.SEQUENCE;
		sourceStudy = study;
		targetStudy = study;
		fontRegistry = FontUtil.getRegistry();
	}

	@Override
	public void create() {
		super.create();
		if (this.dialogMode == DialogMode.TEST) {
			setTitle("Copy Test Type");
			setMessage("Make a copy of this test type and save it in your chosen study",
			        IMessageProvider.INFORMATION);
		} else {
			setTitle("Copy Test Sequence");
			setMessage("Make a copy of this test sequence and save it in your chosen study",
			        IMessageProvider.INFORMATION);
		}
		setTitleImage(ImageUtil.SEQUENCE_48);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		parent.setLayout(new GridLayout());
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		Label label = new Label(composite, SWT.NONE);
		label.setFont(fontRegistry.get("bold"));
		gridData = new GridData(SWT.BEGINNING, 2, false, false);
		label.setLayoutData(gridData);
		label.setText("Select Target Study");
		studyCombo = new Combo(composite, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, 2, false, false);
		studyCombo.setLayoutData(gridData);
		// The item names and ModelProvider's studies list are read separately, so the listener
		// below relies on both being in the same order; the source study is preselected by finding
		// its name.
		String[] studyNames = ModelProvider.getInstance().getStudiesProvider().getStudyNames();
		studyCombo.setItems(studyNames);
		studyCombo.select(StringUtil.findIndex(studyNames, sourceStudy.getName()));
		studyCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				// The selection index is used directly as an index into getStudies(), which turns
				// a combo choice into a Study object.
				targetStudy = ModelProvider.getInstance().getStudies().get(
				        studyCombo.getSelectionIndex());
			}
		});
		return parent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(3, SWT.FILL, true, false);
		parent.setLayoutData(gridData);
		Button continueButton = createButton(parent, 9, "OK", true);
		continueButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// doCopy runs before the return code is set and the dialog is closed, so any
				// confirmation it opens still has this dialog's shell as parent.
				doCopy();
				setReturnCode(Dialog.OK);
				close();
			}
		});
		Button cancelButton = createButton(parent, this.CANCEL, "Cancel", false);
		cancelButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				setReturnCode(Dialog.CANCEL);
				close();
			}
		});
	}

	@Override
	protected boolean canHandleShellCloseEvent() {
		return false;
	}

	private void doCopy() {
		if (dialogMode != DialogMode.TEST) {
			String originalTestSequenceName = this.testSequenceDefinition.getName();
			// The name is only changed if it is taken; for example, if "Gait" and "Gait (copy)"
			// exist, the loop tries "Gait (copy 1)" and then "Gait (copy 2)", and keeps the first
			// one that is free.
			String newTestSequenceName = originalTestSequenceName;
			ProtocolDefinition foundTestSequenceDef = TestSequenceUtil.getTestSequenceDefinition(
			        targetStudy, newTestSequenceName);
			if (foundTestSequenceDef != null) {
				newTestSequenceName = originalTestSequenceName + " (copy)";
				foundTestSequenceDef = TestSequenceUtil.getTestSequenceDefinition(targetStudy,
				        newTestSequenceName);
				if (foundTestSequenceDef != null) {
					int copyVersion = 1;
					while (foundTestSequenceDef != null) {
						newTestSequenceName = originalTestSequenceName + " (copy " + copyVersion
						        + ")";
						foundTestSequenceDef = TestSequenceUtil.getTestSequenceDefinition(
						        targetStudy, newTestSequenceName);
						copyVersion += 1;
					}
				}
			}
			// just continue with copy if hosted in the same
			// study, we know that name has been corrected
			// at this point if necessary
			if (sourceStudy == targetStudy) {
				ProtocolDefinition newTestSequenceDefinition = ModelProvider.getInstance()
				        .addTestSequenceDefinition(targetStudy, testSequenceDefinition);
				// The new name goes on the definition returned by addTestSequenceDefinition, not
				// on testSequenceDefinition, so the source keeps its name.
				newTestSequenceDefinition.setName(newTestSequenceName);
			} else {
				/*
				 * check for existence of test types specified by this sequence
				 * in target study
				 */
				List<String> testNames = this.testSequenceDefinition.provideTestNames();
				// Test names and conditions are parallel lists read by the same index, so the
				// conditions list must be at least as long as the names list.
				List<String> testConditions = this.testSequenceDefinition.provideTestConditions();
				ArrayList<String> duplicatTestNames = new ArrayList<String>();
				ArrayList<TestDefinition> testDefinitionsToAdd = new ArrayList<TestDefinition>();
				for (int i = 0; i < testNames.size(); i++) {
					String testName = testNames.get(i);
					String testCondition = testConditions.get(i);
					TestDefinition foundTestDef = TestTypesUtil.getTestDefinition(targetStudy,
					        testName, testCondition);
					if (foundTestDef == null) {
						TestDefinition testDefinitionToAdd = TestTypesUtil.getTestDefinition(
						        sourceStudy, testName, testCondition);
						// Every test type a sequence names must exist in its own study; a missing
						// one fails this assertion instead of being skipped.
						Assert.isTrue(testDefinitionToAdd != null);
						testDefinitionsToAdd.add(testDefinitionToAdd);
					} else {
						// Test types already in the target are not copied, and the sequence will
						// point at the existing ones; each is listed as "name (condition)" for the
						// prompt.
						duplicatTestNames.add(testName + " (" + testCondition + ")");
					}
				}
				if (!duplicatTestNames.isEmpty()) {
					String listOfTestNames = "";
					// Each entry gets a bullet, and a newline goes between entries but not after
					// the last one.
					for (int i = 0; i < duplicatTestNames.size(); i++) {
						String duplicatTestName = duplicatTestNames.get(i);
						listOfTestNames = listOfTestNames + " \u2022 " + duplicatTestName;
						if (i < duplicatTestNames.size() - 1) {
							listOfTestNames = listOfTestNames + "\n";
						}
					}
					boolean OK = MessageDialog
					        .openConfirm(
					                getShell(),
					                "Confirm Copy?",
					                "The following test types were already found in the target study and will not be copied:\n"
					                        + listOfTestNames);
					// Declining returns before anything is added, so the target study is left
					// unchanged.
					if (!OK) {
						return;
					}
				}
				// The sequence is added and renamed before its missing test types are copied into
				// the target study.
				ProtocolDefinition newTestSequenceDefinition = ModelProvider.getInstance()
				        .addTestSequenceDefinition(targetStudy, testSequenceDefinition);
				// ok, now we change the name
				newTestSequenceDefinition.setName(newTestSequenceName);
				for (TestDefinition testDefinitionToAdd : testDefinitionsToAdd) {
					ModelProvider.getInstance().copyAndPersistTestDefinition(targetStudy,
					        testDefinitionToAdd);
				}
			}
		} else {
			String testName = this.testDefinition.getTestName();
			String originalConditionName = this.testDefinition.getConditionName();
			String newConditionName = originalConditionName;
			TestDefinition foundTestDef = TestTypesUtil.getTestDefinition(targetStudy, testName,
			        newConditionName);
			// Saves whether the original condition name clashed, before the renaming below changes
			// foundTestDef.
			boolean nameCollision = foundTestDef != null;
			if (foundTestDef != null) {
				// The suffix is added to the condition name, not the test name, in the same way as
				// for sequences: "(copy)", then "(copy 1)", "(copy 2)" and so on.
				newConditionName = originalConditionName + " (copy)";
				foundTestDef = TestTypesUtil.getTestDefinition(targetStudy, testName,
				        newConditionName);
				if (foundTestDef != null) {
					int copyVersion = 1;
					while (foundTestDef != null) {
						newConditionName = originalConditionName + " (copy " + copyVersion + ")";
						foundTestDef = TestTypesUtil.getTestDefinition(targetStudy, testName,
						        newConditionName);
						copyVersion += 1;
					}
				}
			}
			// A rename within the same study is done without asking; only a cross-study clash asks
			// the user to accept the new condition name.
			if (sourceStudy != targetStudy && nameCollision) {
				boolean OK = MessageDialog
				        .openConfirm(
				                getShell(),
				                "Confirm Copy?",
				                "This test type was already found in target study and will be saved with condition name: "
				                        + newConditionName);
				if (!OK) {
					return;
				}
			}
			// The persisted copy is renamed afterwards, so the chosen condition name goes on the
			// copy returned here and not on this.testDefinition.
			TestDefinition newTestDefinition = ModelProvider.getInstance()
			        .copyAndPersistTestDefinition(targetStudy, this.testDefinition);
			newTestDefinition.setConditionName(newConditionName);
		}
	}
}
