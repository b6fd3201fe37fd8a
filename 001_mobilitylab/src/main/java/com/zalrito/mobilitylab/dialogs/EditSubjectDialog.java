/*
 * Shows a JFace title-area dialog that edits one StudySubject in place. createDialogArea builds a
 * two-column grid of label and field rows and fills each field from the subject. Each field gets a
 * verify listener that limits what can be typed and a modify listener that copies the text into a
 * matching field of this dialog, so the current values are always held outside the widgets. The
 * Save handler checks those copies and writes them back to the subject, then closes with OK.
 * Cancel closes with CANCEL and does not write the typed values.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;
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

public class EditSubjectDialog extends TitleAreaDialog {

    private Text publicIdText;
    private Button controlCheckBox;
    private Text yearOfBirthText;
    private Text heightText;
    private Text footLengthText;
    private Text healToMonitorLengthText;
    /**
     * Zero in these int fields and 0.0 in the double fields below mean that no value was entered;
     * Save passes that zero to the subject as it is.
     */
    private int yearOfBirth = 0;
    private int height = 0;
    private Text notesText;
    private String notes = "";
    private StudySubject subject;
    private double footLength = 0.0;
    private double healToMonitorLength = 0.0;

    /**
     * Labels use the "bold+2" font from this shared registry and input fields use "normal+2".
     */
    FontRegistry fontRegistry = FontUtil.getRegistry();

    public EditSubjectDialog(Shell parentShell, StudySubject subject) {
        super(parentShell);
        this.subject = subject;
    }

    @Override
    public void create() {
        // The title area only exists after super.create(), so the title, message and image must be
        // set after it.
        super.create();
        setTitle("Edit Subject");
        setMessage("The public ID must be unique", IMessageProvider.INFORMATION);
        setTitleImage(ImageUtil.PEOPLE_48);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.setLayout(new GridLayout());
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        composite.setLayout(layout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gridData);
        Label label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        label.setLayoutData(gridData);
        label.setText("Public ID");
        publicIdText = new Text(composite, SWT.NONE);
        publicIdText.setFont(fontRegistry.get("normal+2"));
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        publicIdText.setLayoutData(gridData);
        publicIdText.setText(subject.getPublicID());

        label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        label.setLayoutData(gridData);
        label.setText("Year of Birth");

        yearOfBirthText = new Text(composite, SWT.NONE);
        yearOfBirthText.setFont(fontRegistry.get("normal+2"));
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        yearOfBirthText.setLayoutData(gridData);

        // Only the year of the stored date is shown and edited. For example, a stored date in
        // mid-1985 shows as "1985", and yearOfBirth becomes 1985.
        if (subject.getDateOfBirth() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(subject.getDateOfBirth());
            int year = cal.get(Calendar.YEAR);

            yearOfBirthText.setText(String.valueOf(year));
            // setText ran before the modify listener below was added, so the copy must be set here
            // by hand.
            yearOfBirth = year;
        }
        else {
            yearOfBirthText.setText("");
            yearOfBirth = 0;
        }

        yearOfBirthText.addListener(SWT.Verify, new Listener() {
            @Override
            public void handleEvent(Event event) {
                ValidateUtil.validIntegerRange(event, 1, 2100);
            }
        });

        yearOfBirthText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Integer.valueOf throws NumberFormatException on non-digit text, so this parse
                // relies on the verify listener above keeping the field numeric. An empty field
                // maps back to 0, meaning unknown.
                if (!yearOfBirthText.getText().isEmpty()) {
                    yearOfBirth = Integer.valueOf(yearOfBirthText.getText());
                }
                else {
                    yearOfBirth = 0;
                }
            }
        });

        label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        label.setLayoutData(gridData);
        label.setText("Height (cm)");

        heightText = new Text(composite, SWT.NONE);
        heightText.setFont(fontRegistry.get("normal+2"));
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        heightText.setLayoutData(gridData);

        // A missing or non-positive stored height shows as a blank field and is held as 0.
        if (subject.getHeight() != null && subject.getHeight() > 0) {
            heightText.setText(Integer.valueOf(subject.getHeight()).toString());
            height = subject.getHeight();
        }
        else {
            heightText.setText("");
            height = 0;
        }

        heightText.addListener(SWT.Verify, new Listener() {
            @Override
            public void handleEvent(Event event) {
                ValidateUtil.validIntegerRange(event, 1, 3000);
            }
        });

        heightText.addModifyListener(new ModifyListener() {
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

        // The option is read once, while the dialog area is built. When it is off, footLengthText
        // and healToMonitorLengthText stay null, and Save uses that null to skip the foot values.
        if (UserOptionsPropertyManager.getInstance().isEnabled(UserOptionsPropertyManager.MOBILITY_LAB_FOOT_MEASUREMENTS)) {
            label = new Label(composite, SWT.NONE);
            label.setFont(fontRegistry.get("bold+2"));
            gridData = new GridData(SWT.END, SWT.CENTER, false, false);
            label.setLayoutData(gridData);
            label.setText("Length of Foot (cm)");

            footLengthText = new Text(composite, SWT.NONE);
            footLengthText.setFont(fontRegistry.get("normal+2"));
            gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
            footLengthText.setLayoutData(gridData);

            if (subject.getFootLength() != null && subject.getFootLength() > 0.0) {
                // Double's toString keeps a decimal part, so a stored 25 shows as "25.0". This
                // text parses back unchanged in the modify listener.
                footLengthText.setText(Double.valueOf(subject.getFootLength()).toString());
                footLength = subject.getFootLength();
            }
            else {
                footLengthText.setText("");
                footLength = 0.0;
            }

            footLengthText.addListener(SWT.Verify, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    ValidateUtil.validDoubleRange(event, 1, 80);
                }
            });

            footLengthText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    if (!footLengthText.getText().isEmpty()) {
                        // This parse has the same dependence on the verify listener as the year
                        // field. An empty field maps back to 0.0.
                        footLength = Double.valueOf(footLengthText.getText());
                    }
                    else {
                        footLength = 0.0;
                    }
                }
            });

            label = new Label(composite, SWT.NONE);
            label.setFont(fontRegistry.get("bold+2"));
            gridData = new GridData(SWT.END, SWT.CENTER, false, false);
            label.setLayoutData(gridData);
            label.setText("Length of Heal to Sensor (cm)");

            healToMonitorLengthText = new Text(composite, SWT.NONE);
            healToMonitorLengthText.setFont(fontRegistry.get("normal+2"));
            gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
            healToMonitorLengthText.setLayoutData(gridData);

            // The heel-to-sensor value is read from and saved to the subject's second foot length.
            if (subject.getFootLength2() != null && subject.getFootLength2() > 0.0) {
                healToMonitorLengthText.setText(Double.valueOf(subject.getFootLength2()).toString());
                healToMonitorLength = subject.getFootLength2();
            }
            else {
                healToMonitorLengthText.setText("");
                healToMonitorLength = 0.0;
            }

            healToMonitorLengthText.addListener(SWT.Verify, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    ValidateUtil.validDoubleRange(event, 1, 50);
                }
            });

            healToMonitorLengthText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    if (!healToMonitorLengthText.getText().isEmpty()) {
                        healToMonitorLength = Double.valueOf(healToMonitorLengthText.getText());
                    }
                    else {
                        healToMonitorLength = 0.0;
                    }
                }
            });

        }

        label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(SWT.END, SWT.BEGINNING, false, false);
        label.setLayoutData(gridData);
        label.setText("Notes");
        // MULTI with WRAP lets long notes wrap inside the 150-pixel height hint set below, instead
        // of scrolling sideways.
        notesText = new Text(composite, SWT.MULTI | SWT.WRAP);
        notesText.setFont(fontRegistry.get("normal+2"));
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.heightHint = 150;
        notesText.setLayoutData(gridData);
        // This listener is added before the text is set, so the modify event from setText copies
        // the subject's existing notes into notes. Otherwise an unchanged field would save the
        // initial empty string over them.
        notesText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                notes = notesText.getText();
            }

        });
        // A null is replaced with an empty string on the subject itself, so setText is never given
        // null.
        if (subject.getNotes() == null) {
            subject.setNotes("");
        }
        notesText.setText(subject.getNotes());

        label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        label.setLayoutData(gridData);
        label.setText("Control");
        controlCheckBox = new Button(composite, SWT.CHECK);
        controlCheckBox.setText("Is this subject appropriate for a normative database?");
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        controlCheckBox.setLayoutData(gridData);
        // The check box is read directly when Save is pressed, so it needs no modify listener.
        controlCheckBox.setSelection(subject.getControl());

        return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Two columns hold the Save and Cancel buttons side by side, aligned to the end of the
        // bar.
        parent.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(SWT.END, SWT.FILL, true, false);
        parent.setLayoutData(gridData);
        // Id 9 is not the standard OK id, so the base dialog's OK handling does not run. Only this
        // listener stores the values, sets the return code and closes. The final true makes Save
        // the default button.
        Button continueButton = createButton(parent, 9, "Save", true);
        continueButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                String publicId = publicIdText.getText();
                // An empty public ID stops the save and leaves the dialog open so the user can
                // correct it.
                if (publicId.length() == 0) {
                    MessageDialog.openInformation(getShell(), "Cannot edit subject", "You need to specify a public ID");
                    return;
                }

                // An empty year field gives 0 and passes. A typed year from 1 to 1899, such as
                // 1850, is rejected with a message and nothing is saved.
                if (yearOfBirth > 0 && yearOfBirth < 1900) {
                    MessageDialog.openInformation(getShell(), "Cannot edit subject", "The age of birth is invalid");
                    return;
                }

                Date dateOfBirth = null;

                // Calendar months start at 0, so 1985 becomes January 1, 1985. The hour, minute
                // and second keep the current time from getInstance, because set(year, month, day)
                // does not clear them. An unknown year leaves the date null.
                if (yearOfBirth > 0) {
                    Calendar c1 = GregorianCalendar.getInstance();
                    c1.set(yearOfBirth, 0, 1);
                    dateOfBirth = c1.getTime();
                }
                // The subject is changed only after every check above has passed, so a rejected
                // save leaves it unchanged.
                subject.setNotes(notes);
                subject.setPublicID(publicId);
                subject.setControl(controlCheckBox.getSelection());
                subject.setDateOfBirth(dateOfBirth);
                subject.setHeight(height);
                // When the foot rows were not built, the subject's stored foot lengths are left as
                // they were.
                if (footLengthText != null) {
                    subject.setFootLength(footLength);
                    subject.setFootLength2(healToMonitorLength);
                }
                // The return code is set before close, so the code that opened the dialog can tell
                // a save from a cancel.
                EditSubjectDialog.this.setReturnCode(OK);
                close();
            }

        });
        Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        cancelButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Cancel writes none of the typed values back. The only change to the subject is
                // the notes default applied while the dialog area was built.
                EditSubjectDialog.this.setReturnCode(CANCEL);
                close();
            }

        });
    }

}
