/*
 * Collects the details of a new subject for a given Study and passes them to
 * ModelProvider.addStudySubject. Each numeric field pairs a Verify listener, which hands every
 * edit to ValidateUtil with a range, with a Modify listener that parses the text into an int or
 * double field and uses 0 for blank text. The two foot length fields exist only when the foot
 * measurement user option is on, so otherwise their values stay 0.0. The Add handler requires a
 * public ID that is non-empty and not yet used in the study, turns the year of birth into a date,
 * saves the subject and closes with OK. Cancel closes with CANCEL.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.motionstudio.properties.UserOptionsPropertyManager;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;
import com.zalrito.motionstudio.util.ValidateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Allows the user to add a subject
 */
public class AddSubjectDialog extends TitleAreaDialog {

    //
    // Fields
    //
    private Text publicIdText;
    private Button controlCheckBox;
    private Text yearOfBirthText;
    private Text heightText;
    private Text footLengthText;
    private Text monitorToToeLengthText;
    private String publicId = "";
    private Text notesText;
    /**
     * Mirrors the Control checkbox and starts false, matching the box's unticked state.
     */
    private boolean isControl = false;
    /**
     * Numeric values parsed from their text fields. 0 stands for blank and is what addStudySubject
     * receives for an untouched field.
     */
    private int yearOfBirth = 0;
    private int height = 0;
    private double footLength = 0.0;
    /**
     * Filled from monitorToToeLengthText, and stays 0.0 when the foot measurement fields are not
     * shown.
     */
    private double healToMonitorLength = 0.0;
    /**
     * The study that receives the new subject. It scopes the public ID uniqueness check and is
     * passed to addStudySubject.
     */
    private Study study;
    FontRegistry fontRegistry = FontUtil.getRegistry();

    //
    // Constructor
    //

    public AddSubjectDialog(Shell parentShell, Study study) {
        super(parentShell);
        this.study = study;
    }

    //
    // Methods override
    //

    @Override
    public void create() {
        // super.create() must come first because it builds the title area that the three setters
        // below write into.
        super.create();
        setTitle("Add a Subject");
        setMessage("The public ID must be unique", IMessageProvider.INFORMATION);
        setTitleImage(ImageUtil.PEOPLE_48);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.setLayout(new GridLayout());
        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns hold the right-aligned labels on the left and their inputs on the right,
        // filled row by row in creation order.
        composite.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gridData);

        Label label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(GridData.END, GridData.CENTER, false, false);
        label.setLayoutData(gridData);
        label.setText("Public ID");

        this.publicIdText = new Text(composite, SWT.NONE);
        this.publicIdText.setFont(fontRegistry.get("normal+2"));
        gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        this.publicIdText.setLayoutData(gridData);
        this.publicIdText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                publicId = publicIdText.getText();
            }
        });

        label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(GridData.END, GridData.CENTER, false, false);
        label.setLayoutData(gridData);
        label.setText("Year of Birth");
        this.yearOfBirthText = new Text(composite, SWT.NONE);
        this.yearOfBirthText.setFont(fontRegistry.get("normal+2"));
        gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        this.yearOfBirthText.setLayoutData(gridData);
        this.yearOfBirthText.addListener(SWT.Verify, new Listener() {
            public void handleEvent(Event event) {
                // Each keystroke or paste is handed to ValidateUtil with the bounds 1 to 2100
                // before it reaches the text.
                ValidateUtil.validIntegerRange(event, 1, 2100);
            }
        });
        this.yearOfBirthText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Clearing the field resets the value to 0 rather than keeping the last parsed
                // value. The same holds for the other numeric fields.
                if (!yearOfBirthText.getText().isEmpty()) {
                    // Integer.valueOf throws NumberFormatException on text that is not a whole
                    // number, so this relies on the Verify check above keeping the field numeric.
                    yearOfBirth = Integer.valueOf(yearOfBirthText.getText());
                }
                else {
                    yearOfBirth = 0;
                }
            }
        });

        label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(GridData.END, GridData.CENTER, false, false);
        label.setLayoutData(gridData);
        label.setText("Height (cm)");
        this.heightText = new Text(composite, SWT.NONE);
        this.heightText.setFont(fontRegistry.get("normal+2"));
        gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        this.heightText.setLayoutData(gridData);
        this.heightText.addListener(SWT.Verify, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Height in centimetres is vetted with the bounds 1 to 3000.
                ValidateUtil.validIntegerRange(event, 1, 3000);
            }
        });
        this.heightText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (!heightText.getText().isEmpty()) {
                    height = Integer.valueOf(heightText.getText());
                }
                else {
                    height = 0;
                }
            }
        });

        // When this option is off, footLengthText and monitorToToeLengthText stay null and both
        // lengths are sent as 0.0.
        if (UserOptionsPropertyManager.getInstance().isEnabled(UserOptionsPropertyManager.MOBILITY_LAB_FOOT_MEASUREMENTS)) {
            label = new Label(composite, SWT.NONE);
            label.setFont(fontRegistry.get("bold+2"));
            gridData = new GridData(GridData.END, GridData.CENTER, false, false);
            label.setLayoutData(gridData);
            label.setText("Length of Foot (cm)");
            this.footLengthText = new Text(composite, SWT.NONE);
            this.footLengthText.setFont(fontRegistry.get("normal+2"));
            gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
            this.footLengthText.setLayoutData(gridData);
            this.footLengthText.addListener(SWT.Verify, new Listener() {
                public void handleEvent(Event event) {
                    // Foot length may be a decimal and is vetted with the bounds 1 to 80.
                    // Double.valueOf below turns text such as 25.5 into 25.5.
                    ValidateUtil.validDoubleRange(event, 1, 80);
                }
            });
            this.footLengthText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    if (!footLengthText.getText().isEmpty()) {
                        footLength = Double.valueOf(footLengthText.getText());
                    }
                    else {
                        footLength = 0.0;
                    }
                }
            });

            label = new Label(composite, SWT.NONE);
            label.setFont(fontRegistry.get("bold+2"));
            gridData = new GridData(GridData.END, GridData.CENTER, false, false);
            label.setLayoutData(gridData);
            label.setText("Length of Heal to Sensor (cm)");
            this.monitorToToeLengthText = new Text(composite, SWT.NONE);
            this.monitorToToeLengthText.setFont(fontRegistry.get("normal+2"));
            gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
            this.monitorToToeLengthText.setLayoutData(gridData);
            this.monitorToToeLengthText.addListener(SWT.Verify, new Listener() {
                public void handleEvent(Event event) {
                    // Distance from heel to sensor is vetted with the bounds 1 to 50.
                    ValidateUtil.validDoubleRange(event, 1, 50);
                }
            });
            this.monitorToToeLengthText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    if (!monitorToToeLengthText.getText().isEmpty()) {
                        healToMonitorLength = Double.valueOf(monitorToToeLengthText.getText());
                    }
                    else {
                        healToMonitorLength = 0.0;
                    }
                }
            });
        }

        label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
        label.setLayoutData(gridData);
        label.setText("Notes");

        // Notes has no listener. Its text is read straight from the widget in the Add handler,
        // before close() disposes the widgets.
        this.notesText = new Text(composite, SWT.MULTI | SWT.WRAP);
        this.notesText.setFont(fontRegistry.get("normal+2"));
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Reserves a preferred height of 150 pixels for the notes box.
        gridData.heightHint = 150;
        this.notesText.setLayoutData(gridData);

        label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(GridData.END, GridData.CENTER, false, false);
        label.setLayoutData(gridData);
        label.setText("Control");
        this.controlCheckBox = new Button(composite, SWT.CHECK);
        controlCheckBox.setText("Is this subject appropriate for a normative database?");
        gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        controlCheckBox.setLayoutData(gridData);
        controlCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Copies the tick state into isControl so the Add handler can read it without
                // touching the widget.
                if (controlCheckBox.getSelection()) {
                    isControl = true;
                }
                else {
                    isControl = false;
                }
            }

        });

        return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        parent.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
        parent.setLayoutData(gridData);
        // All of the Add button's behaviour lives in this listener, and the dialog closes only
        // when both checks pass.
        Button continueButton = createButton(parent, 9, "Add", true);
        continueButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only a zero-length ID is rejected here. The duplicate check is scoped to the
                // study passed in. Either failure shows a message and leaves the dialog open.
                if (publicId.length() == 0) {
                    MessageDialog.openInformation(getShell(), "Cannot add subject", "You need to specify a public ID");
                    return;
                }
                else if (ModelProvider.getInstance().subjectPublicIdExists(study, publicId)) {
                    MessageDialog.openInformation(
                            getShell(), 
                            "Cannot add subject", 
                            "The subject public ID already exists within "
                                    + "this study. Please choose another public ID.");
                    return;
                }
                // A blank or zero year leaves the date of birth null.
                Date dateOfBirth = null;
                if (yearOfBirth > 0) {
                    Calendar c1 = GregorianCalendar.getInstance();
                    // Month 0 is January in Calendar, so a year of 1975 gives 1 January 1975. The
                    // hour, minute and second keep the current time, because getInstance fills
                    // them and set(year, month, day) leaves them unchanged.
                    c1.set(yearOfBirth, 0, 1);
                    dateOfBirth = c1.getTime();

                }
                // The notes are read here while the widget still exists, because close() below
                // disposes it.
                ModelProvider.getInstance().addStudySubject(study, publicId, dateOfBirth, height, footLength,
                        healToMonitorLength, notesText.getText(), isControl);
                // The return code is set before close() so that open() returns OK to the caller.
                setReturnCode(OK);
                close();
            }
        });
        Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Sets CANCEL so the caller can tell that no subject was added.
                setReturnCode(CANCEL);
                close();
            }
        });

    }
}
