package com.zalrito.mobilitylab.views;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.util.TopicPublisher;
import cc.alcina.framework.gwt.client.util.AsyncCallbackStd;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.common.hdf.util.ApdmHDFtoJson;
import com.zalrito.common.jvm.util.HdfExportOptions;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.composites.MonitorSetupComposite;
import com.zalrito.mobilitylab.cs.export.AnalysisType;
import com.zalrito.mobilitylab.cs.export.GraphScope;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.dialogs.AddSessionDialog;
import com.zalrito.mobilitylab.dialogs.AddStudyDialog;
import com.zalrito.mobilitylab.dialogs.AddSubjectDialog;
import com.zalrito.mobilitylab.dialogs.AddTrialDialog;
import com.zalrito.mobilitylab.dialogs.ClinicRecordDialog;
import com.zalrito.mobilitylab.dialogs.EditSessionDialog;
import com.zalrito.mobilitylab.dialogs.EditStudyDialog;
import com.zalrito.mobilitylab.dialogs.EditSubjectDialog;
import com.zalrito.mobilitylab.dialogs.EditTrialDialog;
import com.zalrito.mobilitylab.dialogs.RemoteMessageDialog;
import com.zalrito.mobilitylab.dialogs.TestSequenceDialog;
import com.zalrito.mobilitylab.events.ClinicViewRemoteListener;
import com.zalrito.mobilitylab.export.ReportUtil;
import com.zalrito.mobilitylab.license.LicenseCheckDebug;
import com.zalrito.mobilitylab.license.LicenseCheckManager;
import com.zalrito.mobilitylab.tableviewer.providers.SessionContentProvider;
import com.zalrito.mobilitylab.tableviewer.providers.SessionLabelProvider;
import com.zalrito.mobilitylab.tableviewer.providers.StudyContentProvider;
import com.zalrito.mobilitylab.tableviewer.providers.StudyLabelProvider;
import com.zalrito.mobilitylab.tableviewer.providers.SubjectContentProvider;
import com.zalrito.mobilitylab.tableviewer.providers.SubjectLabelProvider;
import com.zalrito.mobilitylab.tableviewer.providers.TrialContentProvider;
import com.zalrito.mobilitylab.tableviewer.providers.TrialLabelProvider;
import com.zalrito.mobilitylab.util.ConfigurationUtil;
import com.zalrito.mobilitylab.util.ImportTrialUtil;
import com.zalrito.mobilitylab.util.LoginUtil;
import com.zalrito.mobilitylab.util.LogoutUtil;
import com.zalrito.mobilitylab.util.UploadUtil;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.motionstudio.properties.UserOptionsPropertyManager;
import com.zalrito.motionstudio.util.CommandHandlerUtil;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.PowerUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * View for research mode
 */
public class ResearchView extends ViewBase implements ISelectionChangedListener, SelectionListener {
    private static final String ORG_ECLIPSE_SWTBOT_WIDGET_KEY = "org.eclipse.swtbot.widget.key";
    Composite leftPanel;
    Display activeDisplay;
    Shell activeShell;
    FontRegistry fontRegistry;
    TableViewer studySubjectViewer;
    TableViewer studyViewer;
    TableViewer sessionViewer;
    public TableViewer trialViewer;
    CTabFolder tabFolder;
    Label studyLabel;
    Label subjectLabel;
    Label sessionLabel;
    Label testLabel;
    Label conditionLabel;
    Label instructionLabel;
    Label subjectsTitle;
    Label sessionsTitle;
    Label trialsTitle;
    Label configurationStatusLabel;
    Label noStudiesLabel;
    Label noSubjectsLabel;
    Label noSessionsLabel;
    Composite studiesComposite;
    Composite noStudiesComposite;
    CTabItem studiesTab;
    Composite subjectsComposite;
    Composite noStudySelectedComposite;
    Composite noSubjectsComposite;
    CTabItem subjectsTab;
    Composite sessionsComposite;
    Composite noSubjectSelectedComposite;
    Composite noSessionsComposite;
    CTabItem sessionsTab;
    Composite trialsComposite;
    Composite noSessionSelectedComposite;
    CTabItem trialsTab;
    Group statusGroup;
    Group selectionPanel;
    Button plotTrialButton;
    Button fullReportTrialButton;
    Button validateTrialButton;
    Button fullReportSessionButton;
    Button validateSessionButton;
    Button fullReportSubjectButton;
    Button validateSubjectButton;
    Button validateStudyButton;
    public Button startButton;
    Button exportStudyButton;
    Button exportSubjectButton;
    Button exportSessionButton;
    Button exportTrialButton;
    Button deleteStudyButton;
    Button deleteSubjectButton;
    Button deleteSessionButton;
    Button deleteTrialButton;
    Button editStudyButton;
    Button editSubjectButton;
    Button editSessionButton;
    Button editTrialButton;
    Composite notLoggedInComposite;
    Label notLoggedInLabel;
    Label onlineStatusLabel;
    MonitorSetupComposite monitorSetup;
    Button importTrialButton;
    Button addTrialButton;
    Button manageStudyTestSequencesButton;
    Button loginButton;
    Button logoutButton;
    Button uploadButton;
    Button haltButton;
    Button updateButton;

    /**
     * Table types enum
     */
    public enum TableType {
        STUDY, SUBJECT, SESSION, TRIAL, CONFIG
    }

    /**
     * A single instance is kept so enableRemote can remove exactly what it added.
     */
    ClinicViewRemoteListener clinicViewRemoteListener = new ClinicViewRemoteListener();

    /**
     * Assigned each time the record dialog opens.
     */
    public ClinicRecordDialog clinicRecordDialog = null;
    private Composite mainPanel;
    /**
     * Width hint, in pixels, for each selection-panel label.
     */
    private static final int SELECTION_FIELD_LENGTH = 230;
    /**
     * Size of action buttons in pixels; height is also used for the left-panel buttons.
     */
    private static final int buttonWidth = 120;
    private static final int buttonHeight = 74;
    private static final String UNSPECIFIED_LABEL = "Unspecified";
    /**
     * The indices follow the order of the names, not the order of the tabs. widgetSelected matches
     * the Trials tab by its text, tabNames[3].
     */
    private static final String[] tabNames = { "Studies", "Subjects", "Sessions", "Trials", "Setup", "Help" };
    private static String[] studyPropertyNames = { "Name", "Description", "Creation Date" };
    private static String[] studySubjectPropertyNames = { "Public ID", "Year of Birth", "Height (cm)", "Control" };
    private static final String[] sessionPropertyNames = { "Type", "Number of Trials", "Date", "Notes", "Status" };
    /**
     * "Trial" has to stay at index 1, because getSelectedTrialString and getNextTrialString read
     * column 1. "Uploaded" is dropped by addTrialTab when the application is not associated with a
     * server.
     */
    private static String[] trialPropertyNames = { "#", "Trial", "Condition", "Date", "Notes", "Status",
        "Include in Analysis", "Uploaded" };
    /**
     * Passed to every configuration test in this view.
     */
    boolean forceLeftAndRight = true;

    private TopicPublisher.TopicListener<PermissionsManager.OnlineState> onlineStateListener = new TopicPublisher.TopicListener<PermissionsManager.OnlineState>() {
        @Override
        public void topicPublished(String key, PermissionsManager.OnlineState message) {
            // asyncExec runs the panel update on the display thread, as SWT requires for widget
            // access, whichever thread publishes the online state.
            activeDisplay.asyncExec(new Runnable() {
                @Override
                public void run() {
                    setLeftPanelState();
                }
            });
        }
    };

    /**
     * Only the frame is built here: the selection panel and an empty tab folder. The tabs are
     * added in afterDataReady0.
     */
    @Override
    public void createPartControl(Composite _parent) {
        // Get the display, shell, font registry, and parent
        activeDisplay = _parent.getDisplay();
        activeShell = _parent.getShell();
        fontRegistry = FontUtil.getRegistry();
        this.parent = _parent;
        // Set the layout for the parent
        _parent.setLayout(new FillLayout());
        // Add the overall composite for the view
        mainPanel = new Composite(_parent, SWT.NONE);
        // Two columns: the left selection panel and the tab folder.
        mainPanel.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        mainPanel.setLayoutData(gridData);
        // Add the left-hand selection panel
        addSelectionPanel(mainPanel);
        // Add the Tab Folder
        tabFolder = new CTabFolder(mainPanel, SWT.NONE);
        tabFolder.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tabFolder.setLayoutData(gridData);
        // This view's widgetSelected moves focus to the trial table when the Trials tab is chosen.
        tabFolder.addSelectionListener(this);
        tabFolder.setFont(fontRegistry.get("bold"));
        tabFolder.marginHeight = 5;

        // Load databases as needed and bind them in the init data step
        initData();
    }

    @Override
    protected void afterDataReady0() {
        super.afterDataReady0();
        final PermissionsManager.LoginState loginState = PermissionsManager.get().getLoginState();
        // The tabs are built once. On later calls only the data is refreshed, so widget references
        // stay stable.
        if (!viewInitialised) {
            // Initialise the view if not already done.
            viewInitialised = true;
            // Add all the tabs
            addConfigTab(tabFolder);
            // The order of creation fixes the tab indices: Setup is 0 (added just above), Studies
            // 1, Subjects 2, Sessions 3 and Trials 4. resetInitialView, setConfigured, nextTab,
            // startTest and generateReport all select or test tabs by these numbers, so reordering
            // these calls changes their behaviour.
            addStudyTab(tabFolder);
            addSubjectTab(tabFolder);
            addSessionTab(tabFolder);
            addTrialTab(tabFolder);
            // Set whether to enable remote recording abilities.
            enableRemote(ConfigurationUtil.isRemoteEnabled());
            // Retrieved configured spec file and empty monitor config file
            ConfigurationUtil.ConfigurationState configurationState = ConfigurationUtil
                .testUserSpecifiedConfiguration(activeShell, forceLeftAndRight);

            // If the user-specified configuration is not valid, the applied configuration is not
            // tested and the system is marked unconfigured.
            if (configurationState != ConfigurationUtil.ConfigurationState.VALID) {
                setConfigured(false);
                if (monitorSetup.reApplyConfigureButton != null) {
                    monitorSetup.reApplyConfigureButton.setEnabled(false);
                }
            } else {
                boolean silent = true;
                // silent=true keeps this start-up check from prompting. startTest repeats the test
                // with silent=false.
                configurationState = ConfigurationUtil.testAppliedConfiguration(activeShell, silent, forceLeftAndRight);
                if (configurationState == ConfigurationUtil.ConfigurationState.VALID) {
                    setConfigured(true);
                } else if (configurationState == ConfigurationUtil.ConfigurationState.MISMATCH) {
                    setConfigured(false);
                    if (monitorSetup.reApplyConfigureButton != null) {
                        monitorSetup.reApplyConfigureButton.setEnabled(false);
                    }
                } else if (configurationState == ConfigurationUtil.ConfigurationState.UNCONFIGURED) {
                    setConfigured(false);
                    String currentMode = PropertyManager.getInstance().getPropertyValue("recording_mode");
                    // recording_mode must be set, because equals is called on it directly. The
                    // comparison is exact, including case.
                    if (currentMode.equals("Synchronized Streaming")) {
                        // context_dump_file must be set, because it is passed straight to File.
                        File dumpFile = new File(PropertyManager.getInstance().getPropertyValue("context_dump_file"));
                        // Without a context file there are no monitor assignments, so the configuration cannot be
                        // reapplied
                        if (monitorSetup.reApplyConfigureButton != null && !dumpFile.exists()) {
                            monitorSetup.reApplyConfigureButton.setEnabled(false);
                        }
                    } else if (!currentMode.equals("Synchronized Logging")) {
                        // Wireless streaming mode: the last configuration cannot be reused, so the user must use the
                        // "Create New Configuration" button
                        monitorSetup.reApplyConfigureButton.setEnabled(false);
                    }
                } else {
                    setConfigured(false);
                    if (monitorSetup.reApplyConfigureButton != null) {
                        monitorSetup.reApplyConfigureButton.setEnabled(false);
                    }
                }
            }
        } else {
            refresh();
        }
        // Reset the tab and selection.
        resetInitialView();

        final PermissionsManager.OnlineState onlineState = PermissionsManager.get().getOnlineState();
        // The upload button is added whenever a server is associated; login and logout buttons are
        // added only for MobilityExchange.
        if (Activator.isAssociatedWithServer()) {
            // Creates an upload button
            addUploadButton();
            if (Activator.isAssociatedWithMobilityExchange()) {
                // While not logged in, this call returns early. Uploading pending data,
                // registering the online-state listener and showing the update button are all
                // skipped for this call.
                if (loginState == PermissionsManager.LoginState.NOT_LOGGED_IN) {
                    // Show studies as not found.
                    showStudiesTable(false);
                    // Create the login button.
                    addLoginButton();
                    // If this is a MobilityExchange system, try to login automatically.
                    activeDisplay.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            LoginUtil.loginMobilityExchange();
                        }
                    });
                    // The login runs later, from the queued runnable, after this method has
                    // returned.
                    return;
                }
                addLogoutButton();
                // Pending data is uploaded automatically only when the system is online at this
                // moment.
                if (onlineState == PermissionsManager.OnlineState.ONLINE) {
                    // Upload any pending data.
                    final boolean silentOnNoFilesToUpload = true;
                    final boolean silentOnOffline = false;
                    final boolean silentOnSuccess = false;
                    UploadUtil.uploadMobilityExchange(silentOnNoFilesToUpload, silentOnOffline, silentOnSuccess,
                        activeShell);
                }
            }
        }

        // Listen for online state changes to update the left panel.
        PermissionsManager.notifyOnlineStateListenerDelta(onlineStateListener, true);
        // LicenseCheckDebug.testUpdate forces the update button even when no update is available.
        if (com.zalrito.motionstudio.Activator.isUpdateAvailable() || LicenseCheckDebug.testUpdate) {
            addUpdateButton();
        }
    }

    /**
     * Resets the initial view for the tabs, tables, and first row selections. Implementation of the abstract method.
     */
    @Override
    public void resetInitialView() {
        // Refresh data
        refresh();
        // Set initial tab
        if (!isConfigured) {
            // Unconfigured systems open on Setup (index 0), and configured ones open on Studies
            // (index 1).
            tabFolder.setSelection(0);
        } else {
            tabFolder.setSelection(1);
        }
        // Reset the initial selection for the tables
        // Studies
        if (studyViewer.getTable().getItemCount() > 0) {
            // If the table has entries, select the first row
            selectFirstItem(studyViewer);
            // Set the correct panel to be displayed
            showStudiesTable(true);
            // Enable the manage study button
            manageStudyTestSequencesButton.setEnabled(true);

        } else {
            // If the table does not have entries, set the empty panel
            showStudiesTable(false);
            // Manage Tests and Sequences uses the selected study, so it stays disabled while there
            // are no studies.
            manageStudyTestSequencesButton.setEnabled(false);
        }
        // Update the left panel
        setLeftPanelState();
        // Refresh just in case
        refresh();
    }

    /**
     * Refresh data in the tab views and their tables as well as and redraw the page. Implementation of the abstract
     * method.
     */
    @Override
    public void refresh() {
        // Refresh data in the tables of the tabs
        studyViewer.refresh();
        studySubjectViewer.refresh();
        sessionViewer.refresh();
        trialViewer.refresh();

        // Redraw all the layouts
        leftPanel.layout(true, true);
        // layout(true, true) also re-lays nested children, so labels whose text changed are
        // resized.
        selectionPanel.layout(true, true);
        mainPanel.layout(true, true);

        // Redraw all the shells
        leftPanel.redraw();
        selectionPanel.redraw();
        mainPanel.redraw();
    }

    /**
     * Adds the panel to contain the current selection information
     */
    private void addSelectionPanel(Composite mainPanel) {

        // Add the left panel, update status, and haltButton
        leftPanel = new Composite(mainPanel, SWT.NONE);
        leftPanel.setLayout(new GridLayout());
        GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
        leftPanel.setLayoutData(gridData);

        // Create selection panel
        this.selectionPanel = new Group(leftPanel, SWT.BORDER);
        selectionPanel.setLayout(new GridLayout());
        gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true);
        selectionPanel.setLayoutData(gridData);
        selectionPanel.setText("Current Selection");
        selectionPanel.setFont(fontRegistry.get("bold"));

        // Create Study name group and label
        Group studyGroup = new Group(selectionPanel, SWT.NONE);
        studyGroup.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        studyGroup.setLayoutData(gridData);
        studyGroup.setText("Study Name");
        studyGroup.setFont(fontRegistry.get("bold"));
        this.studyLabel = new Label(studyGroup, SWT.NONE);
        studyLabel.setText(UNSPECIFIED_LABEL);
        studyLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_DARK_RED));
        studyLabel.setFont(fontRegistry.get("normal"));
        gridData = new GridData(SWT.BEGINNING, GridData.CENTER, true, false);
        // The fixed width hint stops long names or dates from widening the left panel.
        gridData.widthHint = ResearchView.SELECTION_FIELD_LENGTH;
        studyLabel.setLayoutData(gridData);

        // Create Subject name group and label
        Group subjectGroup = new Group(selectionPanel, SWT.NONE);
        subjectGroup.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        subjectGroup.setLayoutData(gridData);
        subjectGroup.setText("Subject Public ID");
        subjectGroup.setFont(fontRegistry.get("bold"));
        this.subjectLabel = new Label(subjectGroup, SWT.NONE);
        subjectLabel.setText(UNSPECIFIED_LABEL);
        subjectLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_DARK_RED));
        subjectLabel.setFont(fontRegistry.get("normal"));
        gridData = new GridData(SWT.BEGINNING, GridData.CENTER, true, false);
        gridData.widthHint = ResearchView.SELECTION_FIELD_LENGTH;
        subjectLabel.setLayoutData(gridData);

        // Create Session name group and label
        Group sessionGroup = new Group(selectionPanel, SWT.NONE);
        sessionGroup.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        sessionGroup.setLayoutData(gridData);
        sessionGroup.setText("Session Start Date");
        sessionGroup.setFont(fontRegistry.get("bold"));
        this.sessionLabel = new Label(sessionGroup, SWT.NONE);
        sessionLabel.setText(UNSPECIFIED_LABEL);
        sessionLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_DARK_RED));
        sessionLabel.setFont(fontRegistry.get("normal"));
        gridData = new GridData(SWT.BEGINNING, GridData.CENTER, true, false);
        gridData.widthHint = ResearchView.SELECTION_FIELD_LENGTH;
        sessionLabel.setLayoutData(gridData);

        // Create Test name group and label
        Group testGroup = new Group(selectionPanel, SWT.NONE);
        testGroup.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        testGroup.setLayoutData(gridData);
        testGroup.setText("Test Type");
        testGroup.setFont(fontRegistry.get("bold"));
        this.testLabel = new Label(testGroup, SWT.NONE);
        testLabel.setText(UNSPECIFIED_LABEL);
        testLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_DARK_RED));
        testLabel.setFont(fontRegistry.get("normal"));
        gridData = new GridData(SWT.BEGINNING, GridData.CENTER, true, false);
        gridData.widthHint = ResearchView.SELECTION_FIELD_LENGTH;
        testLabel.setLayoutData(gridData);

        // Create Condition name group and label
        Group conditionGroup = new Group(selectionPanel, SWT.NONE);
        conditionGroup.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        conditionGroup.setLayoutData(gridData);
        conditionGroup.setText("Test Condition");
        conditionGroup.setFont(fontRegistry.get("bold"));
        this.conditionLabel = new Label(conditionGroup, SWT.NONE);
        conditionLabel.setText(UNSPECIFIED_LABEL);
        conditionLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_DARK_RED));
        conditionLabel.setFont(fontRegistry.get("normal"));
        gridData = new GridData(SWT.BEGINNING, GridData.CENTER, true, false);
        gridData.widthHint = ResearchView.SELECTION_FIELD_LENGTH;
        conditionLabel.setLayoutData(gridData);

        Composite actionsComposite = new Composite(leftPanel, SWT.NONE);
        actionsComposite.setLayout(new GridLayout());
        // Grabbing the vertical space with END alignment pushes the status group and action
        // buttons to the bottom of the left panel.
        gridData = new GridData(SWT.FILL, GridData.END, true, true);
        actionsComposite.setLayoutData(gridData);

        statusGroup = new Group(actionsComposite, SWT.NONE);
        statusGroup.setLayout(new GridLayout());

        statusGroup.setText("System Status");
        statusGroup.setFont(fontRegistry.get("bold"));
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        statusGroup.setLayoutData(gridData);

        this.configurationStatusLabel = new Label(statusGroup, SWT.NONE);
        configurationStatusLabel.setFont(fontRegistry.get("bold+6"));
        configurationStatusLabel.setText("");
        gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
        configurationStatusLabel.setLayoutData(gridData);

        this.onlineStatusLabel = new Label(statusGroup, SWT.NONE);
        onlineStatusLabel.setFont(fontRegistry.get("bold+6"));
        onlineStatusLabel.setText("");
        gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
        onlineStatusLabel.setLayoutData(gridData);

        // Add the manage test and sequence button
        manageStudyTestSequencesButton = new Button(actionsComposite, SWT.PUSH);
        manageStudyTestSequencesButton.setImage(ImageUtil.SEQUENCE_48);
        manageStudyTestSequencesButton.setText("Manage Tests and Sequences");
        manageStudyTestSequencesButton.setFont(fontRegistry.get("bold"));
        manageStudyTestSequencesButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The dialog uses the selected study. resetInitialView and addStudy enable this
                // button only once a study exists.
                TestSequenceDialog dialog = new TestSequenceDialog(activeShell, ModelProvider.getInstance()
                    .getSelectedStudy());
                dialog.create();
                dialog.open();
            }
        });
        gridData = new GridData(SWT.FILL, GridData.END, true, false);
        gridData.heightHint = buttonHeight;
        manageStudyTestSequencesButton.setLayoutData(gridData);

        // Add the halt button
        haltButton = new Button(actionsComposite, SWT.PUSH);
        haltButton.setImage(ImageUtil.HALT_48);
        haltButton.setText("Power Off");
        haltButton.setFont(fontRegistry.get("bold"));
        gridData = new GridData(SWT.FILL, GridData.END, true, false);
        gridData.heightHint = buttonHeight;
        haltButton.setLayoutData(gridData);
        haltButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Mark the system unconfigured if the shutdown succeeded
                boolean poweredOff = PowerUtil.powerOff() > 0;
                // The system is marked unconfigured only when powerOff reports success.
                if (poweredOff) {
                    setConfigured(false);
                }
            }
        });

    }

    /**
     * Add Setup tab to modify system configurations
     * 
     * @param tabFolder
     */
    private void addConfigTab(CTabFolder tabFolder) {
        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setImage(ImageUtil.GEARS_48);
        // tabNames is indexed by meaning, not by tab position: "Setup" is entry 4 but is the first
        // tab, at index 0.
        item.setText(tabNames[4]);
        boolean repackShellOnResize = false;
        // This shadows the field; both are true.
        boolean forceLeftAndRight = true;
        boolean includeMeasuresInformation = true;
        monitorSetup = new MonitorSetupComposite(tabFolder, this, repackShellOnResize, includeMeasuresInformation,
            forceLeftAndRight);
        item.setControl(monitorSetup);
    }

    /**
     * Add Study tab
     * 
     * @param tabFolder
     */
    private void addStudyTab(CTabFolder tabFolder) {
        // Create the study tab
        studiesTab = new CTabItem(tabFolder, SWT.NONE);
        studiesTab.setImage(ImageUtil.MAGNIFYING_GLASS_32);
        studiesTab.setText(tabNames[0]);

        // Create the studies composite
        studiesComposite = new Composite(tabFolder, SWT.NONE);
        studiesComposite.setLayout(new GridLayout());
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        studiesComposite.setLayoutData(gridData);

        // Create the study table composite
        Composite tableComposite = new Composite(studiesComposite, SWT.NONE);
        tableComposite.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableComposite.setLayoutData(gridData);

        // Create the table layout
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        // This replaces the GridLayout set just above. A composite that uses TableColumnLayout
        // must hold the table as its only child, which is why the table sits in its own composite,
        // apart from the button bar.
        tableComposite.setLayout(tableColumnLayout);

        // Create the study viewer
        studyViewer = new TableViewer(tableComposite, SWT.SINGLE | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL
            | SWT.H_SCROLL);
        createColumns(studyViewer, studyPropertyNames, tableColumnLayout, TableType.STUDY);

        // Add the content and label providers
        studyViewer.setContentProvider(new StudyContentProvider());
        studyViewer.setLabelProvider(new StudyLabelProvider());
        // The input is set after both providers, so the first content fetch uses them.
        studyViewer.setInput(ModelProvider.getInstance().getStudiesProvider());

        // Add the selection listener
        studyViewer.addSelectionChangedListener(this);
        studyViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {

                // Double-clicking a study moves on to the Subjects tab, and the same happens one
                // level down in each table.
                nextTab();
            }
        });

        // Create the study buttons
        Group buttonBar = new Group(studiesComposite, SWT.NONE);
        buttonBar.setText("Study Actions");
        buttonBar.setFont(fontRegistry.get("bold"));
        RowLayout rowLayout = new RowLayout();
        rowLayout.wrap = true;
        buttonBar.setLayout(rowLayout);
        buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Add the add button
        Button addStudyButton = new Button(buttonBar, SWT.PUSH);
        addStudyButton.setImage(ImageUtil.PLUS_SIGN_32);
        addStudyButton.setText("Add");
        addStudyButton.setFont(fontRegistry.get("bold"));
        addStudyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addStudy();
            }
        });
        RowData rowData = new RowData(buttonWidth, buttonHeight);
        addStudyButton.setLayoutData(rowData);

        // Add the delete button
        deleteStudyButton = new Button(buttonBar, SWT.PUSH);
        deleteStudyButton.setImage(ImageUtil.MINUS_SIGN_32);
        deleteStudyButton.setText("Delete");
        deleteStudyButton.setFont(fontRegistry.get("bold"));
        deleteStudyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deleteStudy();
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        deleteStudyButton.setLayoutData(rowData);
        // Delete, edit, validate and export start disabled; handleTableSelection enables them once
        // a row is selected.
        deleteStudyButton.setEnabled(false);
        // Add the edit button
        editStudyButton = new Button(buttonBar, SWT.PUSH);
        editStudyButton.setImage(ImageUtil.EDIT_32);
        editStudyButton.setText("Edit");
        editStudyButton.setFont(fontRegistry.get("bold"));
        editStudyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editStudy();
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        editStudyButton.setLayoutData(rowData);
        editStudyButton.setEnabled(false);
        // Add the validate report button
        validateStudyButton = new Button(buttonBar, SWT.PUSH);
        validateStudyButton.setImage(ImageUtil.CHECK_MARK_GREEN_32);
        validateStudyButton.setText("Validate");
        validateStudyButton.setFont(fontRegistry.get("bold"));
        validateStudyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                generateReport(AnalysisType.Validation);
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        validateStudyButton.setLayoutData(rowData);
        validateStudyButton.setEnabled(false);
        // Add the export button
        exportStudyButton = new Button(buttonBar, SWT.PUSH);
        exportStudyButton.setImage(ImageUtil.SPREADSHEET_32);
        exportStudyButton.setText("Export");
        exportStudyButton.setFont(fontRegistry.get("bold"));
        exportStudyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                generateReport(AnalysisType.Export);
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        exportStudyButton.setLayoutData(rowData);
        exportStudyButton.setEnabled(false);

        // Create the no studies composite
        noStudiesComposite = new Composite(tabFolder, SWT.NONE);
        noStudiesComposite.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        noStudiesComposite.setLayoutData(gridData);
        noStudiesLabel = new Label(noStudiesComposite, SWT.NONE);
        noStudiesLabel.setText("Start by creating a study");
        gridData = new GridData(GridData.CENTER, GridData.END, true, true);
        noStudiesLabel.setLayoutData(gridData);
        noStudiesLabel.setFont(fontRegistry.get("bold+22"));
        Button addFirstStudyButton = new Button(noStudiesComposite, SWT.PUSH);
        addFirstStudyButton.setImage(ImageUtil.PLUS_SIGN_32);
        addFirstStudyButton.setText("Add Study");
        addFirstStudyButton.setFont(fontRegistry.get("bold"));
        gridData = new GridData(GridData.CENTER, SWT.BEGINNING, true, true);
        gridData.heightHint = buttonHeight;
        addFirstStudyButton.setLayoutData(gridData);
        addFirstStudyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addStudy();
            }
        });

        // Add the not logged in label
        notLoggedInComposite = new Composite(tabFolder, SWT.NONE);
        notLoggedInComposite.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        notLoggedInComposite.setLayoutData(gridData);
        notLoggedInLabel = new Label(notLoggedInComposite, SWT.NONE);
        notLoggedInLabel.setText("You must be logged in to view your data");
        gridData = new GridData(GridData.CENTER, GridData.CENTER, true, true);
        notLoggedInLabel.setLayoutData(gridData);
        notLoggedInLabel.setFont(fontRegistry.get("bold+22"));

        // Set the tab controls, by default select the no studies screen
        studiesTab.setControl(noStudiesComposite);

    }

    /**
     * Add Study Subject tab
     * 
     * @param tabFolder
     */
    private void addSubjectTab(CTabFolder tabFolder) {
        // Create the study subject tab
        subjectsTab = new CTabItem(tabFolder, SWT.NONE);
        subjectsTab.setImage(ImageUtil.PEOPLE_48);
        subjectsTab.setText(tabNames[1]);

        // Create the study subject composite
        subjectsComposite = new Composite(tabFolder, SWT.NONE);
        subjectsComposite.setLayout(new GridLayout());
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        subjectsComposite.setLayoutData(gridData);

        subjectsTitle = new Label(subjectsComposite, SWT.NONE);
        subjectsTitle.setFont(fontRegistry.get("bold+8"));
        gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        subjectsTitle.setLayoutData(gridData);

        // Create the subject table composite
        Composite tableComposite = new Composite(subjectsComposite, SWT.NONE);
        tableComposite.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableComposite.setLayoutData(gridData);

        // Create the table layout
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableComposite.setLayout(tableColumnLayout);

        // Create the study subject viewer
        studySubjectViewer = new TableViewer(tableComposite, SWT.SINGLE | SWT.MULTI | SWT.FULL_SELECTION
            | SWT.V_SCROLL | SWT.H_SCROLL);
        createColumns(studySubjectViewer, studySubjectPropertyNames, tableColumnLayout, TableType.SUBJECT);

        // Add the content and label providers
        studySubjectViewer.setContentProvider(new SubjectContentProvider());
        studySubjectViewer.setLabelProvider(new SubjectLabelProvider());
        studySubjectViewer.setInput(ModelProvider.getInstance().getStudySubjectsProvider());

        // Add the selection listener
        studySubjectViewer.addSelectionChangedListener(this);
        studySubjectViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                nextTab();
            }
        });

        // Create the subject actions
        Group buttonBar = new Group(subjectsComposite, SWT.NONE);
        buttonBar.setText("Subject Actions");
        buttonBar.setFont(fontRegistry.get("bold"));
        RowLayout rowLayout = new RowLayout();
        rowLayout.wrap = true;
        buttonBar.setLayout(rowLayout);
        buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Add the add button
        Button addSubjectButton = new Button(buttonBar, SWT.PUSH);
        addSubjectButton.setImage(ImageUtil.PLUS_SIGN_32);
        addSubjectButton.setText("Add");
        addSubjectButton.setFont(fontRegistry.get("bold"));
        addSubjectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addStudySubject();
            }
        });
        RowData rowData = new RowData(buttonWidth, buttonHeight);
        addSubjectButton.setLayoutData(rowData);

        // Add the delete button
        deleteSubjectButton = new Button(buttonBar, SWT.PUSH);
        deleteSubjectButton.setImage(ImageUtil.MINUS_SIGN_32);
        deleteSubjectButton.setText("Delete");
        deleteSubjectButton.setFont(fontRegistry.get("bold"));
        deleteSubjectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deleteStudySubject();
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        deleteSubjectButton.setLayoutData(rowData);
        deleteSubjectButton.setEnabled(false);
        // Add the edit button
        editSubjectButton = new Button(buttonBar, SWT.PUSH);
        editSubjectButton.setImage(ImageUtil.EDIT_32);
        editSubjectButton.setText("Edit");
        editSubjectButton.setFont(fontRegistry.get("bold"));
        editSubjectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editStudySubject();
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        editSubjectButton.setLayoutData(rowData);
        editSubjectButton.setEnabled(false);
        // Add the full report button
        fullReportSubjectButton = new Button(buttonBar, SWT.PUSH);
        fullReportSubjectButton.setImage(ImageUtil.PDF_32);
        fullReportSubjectButton.setText("PDF");
        fullReportSubjectButton.setFont(fontRegistry.get("bold"));
        fullReportSubjectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                generateReport(AnalysisType.Full_Report);
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        fullReportSubjectButton.setLayoutData(rowData);
        fullReportSubjectButton.setEnabled(false);
        // Add the validate report button
        validateSubjectButton = new Button(buttonBar, SWT.PUSH);
        validateSubjectButton.setImage(ImageUtil.CHECK_MARK_GREEN_32);
        validateSubjectButton.setText("Validate");
        validateSubjectButton.setFont(fontRegistry.get("bold"));
        validateSubjectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                generateReport(AnalysisType.Validation);
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        validateSubjectButton.setLayoutData(rowData);
        validateSubjectButton.setEnabled(false);
        // Add the export button
        exportSubjectButton = new Button(buttonBar, SWT.PUSH);
        exportSubjectButton.setImage(ImageUtil.SPREADSHEET_32);
        exportSubjectButton.setText("Export");
        exportSubjectButton.setFont(fontRegistry.get("bold"));
        exportSubjectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                generateReport(AnalysisType.Export);
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        exportSubjectButton.setLayoutData(rowData);
        exportSubjectButton.setEnabled(false);

        // Every alternative panel is created with tabFolder as its parent, because
        // CTabItem.setControl rejects a control whose parent is not the folder. The show* methods
        // then swap these panels in and out of the same tab.
        noStudySelectedComposite = new Composite(tabFolder, SWT.NONE);
        noStudySelectedComposite.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        noStudySelectedComposite.setLayoutData(gridData);
        Label unselectedLabel1 = new Label(noStudySelectedComposite, SWT.NONE);
        unselectedLabel1.setText("You must select a study");
        gridData = new GridData(GridData.CENTER, GridData.END, true, true);
        unselectedLabel1.setLayoutData(gridData);
        unselectedLabel1.setFont(fontRegistry.get("bold+22"));
        Label unselectedLabel2 = new Label(noStudySelectedComposite, SWT.NONE);
        unselectedLabel2.setText("before selecting a subject");
        gridData = new GridData(GridData.CENTER, SWT.BEGINNING, true, true);
        unselectedLabel2.setLayoutData(gridData);
        unselectedLabel2.setFont(fontRegistry.get("bold+22"));

        // Create the no subjects composite
        noSubjectsComposite = new Composite(tabFolder, SWT.NONE);
        noSubjectsComposite.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        noSubjectsComposite.setLayoutData(gridData);
        noSubjectsLabel = new Label(noSubjectsComposite, SWT.NONE);
        noSubjectsLabel.setText("No Subjects Found In Study");
        gridData = new GridData(GridData.CENTER, GridData.END, true, true);
        noSubjectsLabel.setLayoutData(gridData);
        noSubjectsLabel.setFont(fontRegistry.get("bold+22"));

        Button addFirstSubjectButton = new Button(noSubjectsComposite, SWT.PUSH);
        addFirstSubjectButton.setImage(ImageUtil.PLUS_SIGN_32);
        addFirstSubjectButton.setText("Add Subject");
        addFirstSubjectButton.setFont(fontRegistry.get("bold"));
        gridData = new GridData(GridData.CENTER, SWT.BEGINNING, true, true);
        gridData.heightHint = buttonHeight;
        addFirstSubjectButton.setLayoutData(gridData);
        addFirstSubjectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addStudySubject();
            }
        });

        // Set the tab controls, by default select the no selected study screen
        subjectsTab.setControl(noStudySelectedComposite);

    }

    /**
     * Add Sessions tab
     * 
     * @param tabFolder
     */
    private void addSessionTab(CTabFolder tabFolder) {
        // Create the sessions tab
        sessionsTab = new CTabItem(tabFolder, SWT.NONE);
        sessionsTab.setImage(ImageUtil.SESSION_32);
        sessionsTab.setText(tabNames[2]);

        // Create the sessions composite
        sessionsComposite = new Composite(tabFolder, SWT.NONE);
        sessionsComposite.setLayout(new GridLayout());
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        sessionsComposite.setLayoutData(gridData);

        // Create the sessions title
        sessionsTitle = new Label(sessionsComposite, SWT.NONE);
        sessionsTitle.setFont(fontRegistry.get("bold+8"));
        gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        sessionsTitle.setLayoutData(gridData);

        // Create the sessions table composite
        Composite sessionsTableComposite = new Composite(sessionsComposite, SWT.NONE);
        sessionsTableComposite.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        sessionsTableComposite.setLayoutData(gridData);

        // Create the table layout
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        sessionsTableComposite.setLayout(tableColumnLayout);

        // Create the session viewer
        sessionViewer = new TableViewer(sessionsTableComposite, SWT.SINGLE | SWT.MULTI | SWT.FULL_SELECTION
            | SWT.V_SCROLL | SWT.H_SCROLL);
        createColumns(sessionViewer, sessionPropertyNames, tableColumnLayout, TableType.SESSION);

        // Add the content and label providers
        sessionViewer.setContentProvider(new SessionContentProvider());
        sessionViewer.setLabelProvider(new SessionLabelProvider());
        sessionViewer.setInput(ModelProvider.getInstance().getSessionsProvider());

        // Add the selection listener
        sessionViewer.addSelectionChangedListener(this);
        sessionViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                nextTab();
            }
        });

        // Add the session buttons
        Group buttonBar = new Group(sessionsComposite, SWT.NONE);
        buttonBar.setText("Session Actions");
        buttonBar.setFont(fontRegistry.get("bold"));
        RowLayout rowLayout = new RowLayout();
        rowLayout.wrap = true;
        buttonBar.setLayout(rowLayout);
        buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Add the add button
        Button addSessionButton = new Button(buttonBar, SWT.PUSH);
        addSessionButton.setImage(ImageUtil.PLUS_SIGN_32);
        addSessionButton.setText("Add");
        addSessionButton.setFont(fontRegistry.get("bold"));
        addSessionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addSession();
            }
        });
        RowData rowData = new RowData(buttonWidth, buttonHeight);
        addSessionButton.setLayoutData(rowData);

        // Add the delete button
        deleteSessionButton = new Button(buttonBar, SWT.PUSH);
        deleteSessionButton.setImage(ImageUtil.MINUS_SIGN_32);
        deleteSessionButton.setText("Delete");
        deleteSessionButton.setFont(fontRegistry.get("bold"));
        deleteSessionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deleteSession();
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        deleteSessionButton.setLayoutData(rowData);
        deleteSessionButton.setEnabled(false);
        // Add the edit button
        editSessionButton = new Button(buttonBar, SWT.PUSH);
        editSessionButton.setImage(ImageUtil.EDIT_32);
        editSessionButton.setText("Edit");
        editSessionButton.setFont(fontRegistry.get("bold"));
        editSessionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editSession();
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        editSessionButton.setLayoutData(rowData);
        editSessionButton.setEnabled(false);
        // Add the full report button
        fullReportSessionButton = new Button(buttonBar, SWT.PUSH);
        fullReportSessionButton.setImage(ImageUtil.PDF_32);
        fullReportSessionButton.setText("PDF");
        fullReportSessionButton.setFont(fontRegistry.get("bold"));
        fullReportSessionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                generateReport(AnalysisType.Full_Report);
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        fullReportSessionButton.setLayoutData(rowData);
        fullReportSessionButton.setEnabled(false);
        // Add the validate button
        validateSessionButton = new Button(buttonBar, SWT.PUSH);
        validateSessionButton.setImage(ImageUtil.CHECK_MARK_GREEN_32);
        validateSessionButton.setText("Validate");
        validateSessionButton.setFont(fontRegistry.get("bold"));
        validateSessionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                generateReport(AnalysisType.Validation);
                // The session table is redrawn after the report call returns, so status changes
                // from validation show up.
                sessionViewer.refresh();
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        validateSessionButton.setLayoutData(rowData);
        validateSessionButton.setEnabled(false);
        // Add the export button
        exportSessionButton = new Button(buttonBar, SWT.PUSH);
        exportSessionButton.setImage(ImageUtil.SPREADSHEET_32);
        exportSessionButton.setText("Export");
        exportSessionButton.setFont(fontRegistry.get("bold"));
        exportSessionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                generateReport(AnalysisType.Export);
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        exportSessionButton.setLayoutData(rowData);
        exportSessionButton.setEnabled(false);

        // Create the no selected subject composite
        noSubjectSelectedComposite = new Composite(tabFolder, SWT.NONE);
        noSubjectSelectedComposite.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        noSubjectSelectedComposite.setLayoutData(gridData);
        Label unselectedLabel1 = new Label(noSubjectSelectedComposite, SWT.NONE);
        unselectedLabel1.setText("You must select a subject");
        gridData = new GridData(GridData.CENTER, GridData.END, true, true);
        unselectedLabel1.setLayoutData(gridData);
        unselectedLabel1.setFont(fontRegistry.get("bold+22"));
        Label unselectedLabel2 = new Label(noSubjectSelectedComposite, SWT.NONE);
        unselectedLabel2.setText("before selecting a session");
        gridData = new GridData(GridData.CENTER, SWT.BEGINNING, true, true);
        unselectedLabel2.setLayoutData(gridData);
        unselectedLabel2.setFont(fontRegistry.get("bold+22"));

        // Create the no sessions composite
        noSessionsComposite = new Composite(tabFolder, SWT.NONE);
        noSessionsComposite.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        noSessionsComposite.setLayoutData(gridData);
        noSessionsLabel = new Label(noSessionsComposite, SWT.NONE);
        noSessionsLabel.setText("No Sessions Found For Subject");
        gridData = new GridData(GridData.CENTER, GridData.END, true, true);
        noSessionsLabel.setLayoutData(gridData);
        noSessionsLabel.setFont(fontRegistry.get("bold+22"));
        Button addFirstSubjectButton = new Button(noSessionsComposite, SWT.PUSH);
        addFirstSubjectButton.setImage(ImageUtil.PLUS_SIGN_32);
        addFirstSubjectButton.setText("Add Session");
        addFirstSubjectButton.setFont(fontRegistry.get("bold"));
        gridData = new GridData(GridData.CENTER, SWT.BEGINNING, true, true);
        gridData.heightHint = buttonHeight;
        addFirstSubjectButton.setLayoutData(gridData);
        addFirstSubjectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addSession();
            }
        });

        // Set the tab controls, by default select the no selected subject screen
        sessionsTab.setControl(noSubjectSelectedComposite);

    }

    /**
     * Add Trials tab
     * 
     * @param tabFolder
     */
    private void addTrialTab(CTabFolder tabFolder) {
        // Create the trials tab
        trialsTab = new CTabItem(tabFolder, SWT.NONE);
        trialsTab.setImage(ImageUtil.TRIAL_32);
        trialsTab.setText(tabNames[3]);

        // Create the trials composite
        trialsComposite = new Composite(tabFolder, SWT.BORDER);
        trialsComposite.setLayout(new GridLayout());
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        trialsComposite.setLayoutData(gridData);

        // Create the trials title
        trialsTitle = new Label(trialsComposite, SWT.NONE);
        trialsTitle.setFont(fontRegistry.get("bold+8"));
        gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        trialsTitle.setLayoutData(gridData);

        // Create the trials table
        Composite tableComposite = new Composite(trialsComposite, SWT.BORDER);
        tableComposite.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableComposite.setLayoutData(gridData);

        // Create the table layout
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableComposite.setLayout(tableColumnLayout);

        // Create the trial viewer
        trialViewer = new TableViewer(tableComposite, SWT.SINGLE | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
        // Drop the upload column when not associated with a server
        String[] propertyNames = ResearchView.trialPropertyNames;
        // Columns are fixed when the tab is built. A change in server association later on does
        // not add or remove the "Uploaded" column.
        if (!Activator.isAssociatedWithServer()) {
            List<String> propertyList = new LinkedList<String>();
            for (String item : ResearchView.trialPropertyNames) {
                if (!item.equals("Uploaded")) {
                    propertyList.add(item);
                }
            }
            // The target array is sized one smaller because exactly one name, "Uploaded", is
            // removed: the 8 names become 7.
            propertyNames = propertyList.toArray(new String[ResearchView.trialPropertyNames.length - 1]);
        }

        // Add the ability to store external IDs for subjects in a Trial
        if (UserOptionsPropertyManager.getInstance().isEnabled(UserOptionsPropertyManager.MOBILITY_LAB_USE_EXTERNAL_ID)) {
            List<String> propertyList = new LinkedList<String>();
            for (String item : propertyNames) {
                propertyList.add(item);
            }
            // Add the column for external ID
            propertyList.add("External ID");
            // External ID is always the last column. Starting from 7 names (no server) the result
            // has 8, and starting from 8 it has 9.
            propertyNames = propertyList.toArray(new String[propertyNames.length + 1]);
        }

        createColumns(trialViewer, propertyNames, tableColumnLayout, TableType.TRIAL);

        // Add the content and label providers
        trialViewer.setContentProvider(new TrialContentProvider());
        TrialLabelProvider trialLabelProvider = new TrialLabelProvider(trialViewer);
        trialViewer.setLabelProvider(trialLabelProvider);
        trialViewer.setInput(ModelProvider.getInstance().getTrialsProvider());

        // Add the selection listener
        trialViewer.addSelectionChangedListener(this);
        trialViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {

                // Double-clicking a trial goes straight to recording, with the same checks as the
                // Start button.
                startTest();
            }
        });

        // Create the trial actions
        Group buttonBar = new Group(trialsComposite, SWT.NONE);
        buttonBar.setText("Trial Actions");
        buttonBar.setFont(fontRegistry.get("bold"));
        RowLayout rowLayout = new RowLayout();
        rowLayout.wrap = true;
        buttonBar.setLayout(rowLayout);
        buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Add the start button
        startButton = new Button(buttonBar, SWT.PUSH);
        startButton.setText("Start");
        startButton.setFont(fontRegistry.get("bold"));
        startButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                startTest();
            }
        });
        RowData rowData = new RowData(buttonWidth, buttonHeight);
        startButton.setLayoutData(rowData);
        // Start is enabled either by selecting a trial or by setLeftPanelState when the system is
        // configured.
        startButton.setEnabled(false);
        // Add the add button
        addTrialButton = new Button(buttonBar, SWT.PUSH);
        addTrialButton.setImage(ImageUtil.PLUS_SIGN_32);
        addTrialButton.setText("Add");
        addTrialButton.setFont(fontRegistry.get("bold"));
        addTrialButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addTrial();
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        addTrialButton.setLayoutData(rowData);

        // Check to see if we are in LOGGING mode
        if (UserOptionsPropertyManager.getInstance().isEnabled(
            UserOptionsPropertyManager.MOBILITY_LAB_ENABLE_LOGGING_MODE)) {
            // The Import button is only needed in logging mode
            importTrialButton = new Button(buttonBar, SWT.PUSH);
            importTrialButton.setImage(ImageUtil.DATA_IMPORT_32);
            importTrialButton.setText("Import");
            importTrialButton.setFont(fontRegistry.get("bold"));
            // Captured so the listener can pass the view itself; inside the adapter, this would be
            // the adapter.
            final ResearchView view = this;
            importTrialButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Create the import job
                    ImportTrialUtil.ImportData(view, ModelProvider.getInstance().getSelectedSession());
                }
            });
            rowData = new RowData(buttonWidth, buttonHeight);
            importTrialButton.setLayoutData(rowData);
        }
        // Add the edit button
        editTrialButton = new Button(buttonBar, SWT.PUSH);
        editTrialButton.setImage(ImageUtil.EDIT_32);
        editTrialButton.setText("Edit");
        editTrialButton.setFont(fontRegistry.get("bold"));
        editTrialButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editTrial();
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        editTrialButton.setLayoutData(rowData);
        editTrialButton.setEnabled(false);
        // Add the delete button
        deleteTrialButton = new Button(buttonBar, SWT.PUSH);
        deleteTrialButton.setImage(ImageUtil.MINUS_SIGN_32);
        deleteTrialButton.setText("Delete");
        deleteTrialButton.setFont(fontRegistry.get("bold"));
        deleteTrialButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deleteTrial();
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        deleteTrialButton.setLayoutData(rowData);
        deleteTrialButton.setEnabled(false);
        // Add the plot button
        plotTrialButton = new Button(buttonBar, SWT.PUSH);
        plotTrialButton.setImage(ImageUtil.PLOT_32);
        plotTrialButton.setText("Plot");
        plotTrialButton.setFont(fontRegistry.get("bold"));
        plotTrialButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Plot is enabled only for started trials, and the trial must have a data upload.
                Trial trial = ModelProvider.getInstance().getSelectedTrial();
                String fileName = trial.getDataUpload().getFileName();
                String pathBuffer = String.valueOf(WorkspaceUtil.getFilePathFromWorkspacePath(WorkspaceUtil
                    .getWorkingDataDirectory().toString()));

                // The path is the working data directory, then the monitor data folder, then the
                // upload's file name.
                File file = new File(pathBuffer + "/" + ModelProvider.getMonitorDataFolder() + "/" + fileName);
                if (!file.exists()) {
                    // open a message warning to indicate that the file couldn't be found
                    try {
                        // getCanonicalPath can throw IOException, so the catch falls back to a
                        // message without the path.
                        MessageDialog.openWarning(parent.getShell(), "Plot Error",
                            "The recording could not be found at " + file.getCanonicalPath());
                    } catch (IOException e1) {
                        MessageDialog.openWarning(parent.getShell(), "Plot Error", "The recording could not be found");
                        e1.printStackTrace();
                    }
                    return;
                }
                plotData(trial);
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        plotTrialButton.setLayoutData(rowData);
        plotTrialButton.setEnabled(false);
        // Add the full report button
        fullReportTrialButton = new Button(buttonBar, SWT.PUSH);
        fullReportTrialButton.setImage(ImageUtil.PDF_32);
        fullReportTrialButton.setText("PDF");
        fullReportTrialButton.setFont(fontRegistry.get("bold"));
        fullReportTrialButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                generateReport(AnalysisType.Full_Report);
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        fullReportTrialButton.setLayoutData(rowData);
        fullReportTrialButton.setEnabled(false);
        // Add the validate button
        validateTrialButton = new Button(buttonBar, SWT.PUSH);
        validateTrialButton.setImage(ImageUtil.CHECK_MARK_GREEN_32);
        validateTrialButton.setText("Validate");
        validateTrialButton.setFont(fontRegistry.get("bold"));
        validateTrialButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                generateReport(AnalysisType.Validation);
                // The trial table is redrawn after the report call returns, so status changes from
                // validation show up.
                trialViewer.refresh();
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        validateTrialButton.setLayoutData(rowData);
        validateTrialButton.setEnabled(false);
        // Add the export button
        exportTrialButton = new Button(buttonBar, SWT.PUSH);
        exportTrialButton.setImage(ImageUtil.SPREADSHEET_32);
        exportTrialButton.setText("Export");
        exportTrialButton.setFont(fontRegistry.get("bold"));
        exportTrialButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                generateReport(AnalysisType.Export);
            }
        });
        rowData = new RowData(buttonWidth, buttonHeight);
        exportTrialButton.setLayoutData(rowData);
        exportTrialButton.setEnabled(false);

        // Create the no selected session composite
        noSessionSelectedComposite = new Composite(tabFolder, SWT.NONE);
        noSessionSelectedComposite.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        noSessionSelectedComposite.setLayoutData(gridData);
        Label unselectedLabel1 = new Label(noSessionSelectedComposite, SWT.NONE);
        unselectedLabel1.setText("You must select a session");
        gridData = new GridData(GridData.CENTER, GridData.END, true, true);
        unselectedLabel1.setLayoutData(gridData);
        unselectedLabel1.setFont(fontRegistry.get("bold+22"));
        Label unselectedLabel2 = new Label(noSessionSelectedComposite, SWT.NONE);
        unselectedLabel2.setText("before selecting a trial");
        gridData = new GridData(GridData.CENTER, SWT.BEGINNING, true, true);
        unselectedLabel2.setLayoutData(gridData);
        unselectedLabel2.setFont(fontRegistry.get("bold+22"));

        // Set the tab controls, by default select the no selected session screen
        trialsTab.setControl(noSessionSelectedComposite);

    }

    /**
     * Moves to the previous tab
     */
    public void previousTab() {
        // CTabFolder ignores out-of-range indices, so calling this on the first tab (index -1) or
        // nextTab on the last one leaves the selection unchanged.
        int tabIndex = tabFolder.getSelectionIndex() - 1;
        tabFolder.setSelection(tabIndex);
    }

    /**
     * Moves to the next tab
     */
    public void nextTab() {
        int tabIndex = tabFolder.getSelectionIndex() + 1;
        tabFolder.setSelection(tabIndex);
        // if trial tab is selected, set the focus to trial table
        if (tabIndex == 4) {
            // Index 4 is the Trials tab, because the Setup tab is created first and shifts every
            // other tab up by one.
            trialViewer.getTable().setFocus();
        }
    }

    private void addHelpView(CTabFolder tabFolder) {
        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setImage(ImageUtil.QUESTION_MARK);
        item.setText(tabNames[5]);
    }

    /**
     * Add table columns
     * 
     * @param viewer
     * @param titles
     * @param tableColumnLayout
     */
    private void createColumns(TableViewer viewer, String[] titles, TableColumnLayout tableColumnLayout,
        TableType tableType) {
        // Create columns with default values
        for (int i = 0; i < titles.length; i++) {
            // Every column gets weight 100, so columns share the width equally: four columns take
            // a quarter each.
            TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
            column.getColumn().setText(titles[i]);
            column.getColumn().setResizable(true);
            // Moving a column changes only its on-screen order. TableItem.getText still uses
            // creation indices, so column 1 stays "Trial" for getSelectedTrialString even after
            // the user drags columns around.
            column.getColumn().setMoveable(true);
            tableColumnLayout.setColumnData(column.getColumn(), new ColumnWeightData(100));
        }
        // Set the table properties
        Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setFont(fontRegistry.get("bold"));
    }

    private void openRecordDialog() {
        clinicRecordDialog = new ClinicRecordDialog(parent.getShell(), this);
        try {
            // clinicRecordDialog stays assigned after the dialog closes, until the next recording
            // replaces it.
            clinicRecordDialog.open();
            trialViewer.getTable().setFocus();
            // reset the selection so that keys like r or n work again
            handleTableSelection(trialViewer);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from opening the dialog is logged, and focus and
            // selection are not restored.
            LoggingUtil.logEntry(IStatus.ERROR, "com.zalrito.mobilitylab", "", e);
        }
    }

    /**
     * Handles the user clicking on a table entry
     * 
     * @param event
     *            The selection event
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // Only the four TableViewers register this listener, so the cast holds.
        TableViewer tableViewer = (TableViewer) event.getSource();
        // Each branch of handleTableSelection ends by refreshing the next level down with null,
        // and that selects a default row there. Picking a study therefore runs through subjects,
        // sessions and trials in turn. If a lower table is empty, nothing is selected there and
        // the chain stops at that level.
        handleTableSelection(tableViewer);
    }

    /**
     * Handles the selection of one of the line items in a table
     * 
     * @param tableViewer
     *            The viewer whose table selection changed
     */
    private void handleTableSelection(TableViewer tableViewer) {
        // Get the model provider
        ModelProvider provider = ModelProvider.getInstance();

        // Fetch the selected object
        TableItem[] selections = tableViewer.getTable().getSelection();
        // Only the first selected row is used, even though the viewers are created with SWT.MULTI.
        Object selection = null;
        if (selections.length > 0) {
            selection = selections[0].getData();
        }

        // Determine the provider class and update the selected content accordingly
        IContentProvider contentProvider = tableViewer.getContentProvider();
        // Dispatch compares the exact provider class, so a subclass of one of these providers
        // would fall through to the assert.
        if (contentProvider.getClass().equals(StudyContentProvider.class)) {

            String name = new String(UNSPECIFIED_LABEL);
            if (selection != null) {
                // Set the study label
                Study study = (Study) selection;
                provider.setSelectedStudy(study);
                name = study.getName();
                studyLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_BLUE));

                // Set the correct subject table view
                if (study.provideStudySubjects().isEmpty()) {
                    showNoSubjects();
                } else {
                    showSubjectsTable();
                }

                // Enable the edit and delete buttons.
                deleteStudyButton.setEnabled(true);

                // Validate needs reportable trials, and export needs any trials at all.
                if (study.hasReportableTrials()) {
                    validateStudyButton.setEnabled(true);
                } else {
                    validateStudyButton.setEnabled(false);
                }
                if (study.provideTrials().isEmpty()) {
                    exportStudyButton.setEnabled(false);
                } else {
                    exportStudyButton.setEnabled(true);
                }
                editStudyButton.setEnabled(true);
            } else {
                // Reset the study selection
                studyLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_DARK_RED));

                // Set the correct panel to be displayed
                showSelectStudy();

                // Disable the edit and delete buttons.
                deleteStudyButton.setEnabled(false);
                editStudyButton.setEnabled(false);
            }
            // Update the labels regardless of selection
            studyLabel.setText(name);

            // Refresh the subjects
            refreshStudySubjects(null);

        } else if (contentProvider.getClass().equals(SubjectContentProvider.class)) {

            String publicId = new String(UNSPECIFIED_LABEL);
            if (selection != null) {
                // Set the study subject label
                StudySubject subject = (StudySubject) selection;
                provider.setSelectedStudySubject(subject);
                publicId = subject.getPublicID();
                subjectLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_BLUE));

                // Set the correct session table view
                if (subject.provideSessions().isEmpty()) {
                    showNoSessions();
                } else {
                    showSessionsTable();
                }

                // Enable the report buttons if the subject has reportable trials
                if (subject.hasReportableTrials()) {
                    fullReportSubjectButton.setEnabled(true);
                    validateSubjectButton.setEnabled(true);
                } else {
                    fullReportSubjectButton.setEnabled(false);
                    validateSubjectButton.setEnabled(false);
                }
                if (subject.provideTrials().isEmpty()) {
                    exportSubjectButton.setEnabled(false);
                } else {
                    exportSubjectButton.setEnabled(true);
                }

                // Enable the subject delete and edit buttons
                deleteSubjectButton.setEnabled(true);
                // Delete is always enabled for a selected subject; only edit depends on
                // isSubjectEditable.
                if (ModelProvider.getInstance().isSubjectEditable(subject)) {
                    editSubjectButton.setEnabled(true);
                } else {
                    editSubjectButton.setEnabled(false);
                }
            } else {
                // Reset the study subject label
                subjectLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_DARK_RED));

                // Set the correct panel to be displayed
                showSelectSubject();

                // Disable the subject buttons
                deleteSubjectButton.setEnabled(false);
                editSubjectButton.setEnabled(false);
                fullReportSubjectButton.setEnabled(false);
                validateSubjectButton.setEnabled(false);
                exportSubjectButton.setEnabled(false);
            }
            // Update the labels regardless of selection
            subjectLabel.setText(publicId);

            // Refresh the sessions
            refreshSessions(null);

        } else if (contentProvider.getClass().equals(SessionContentProvider.class)) {

            String sessionDate = new String(UNSPECIFIED_LABEL);
            if (selection != null) {
                // Set the session
                Session session = (Session) selection;
                provider.setSelectedSession(session);
                // A null start date means the session has not started, and the label says so.
                if (session.getStartDate() == null) {
                    sessionDate = "Not Started";
                } else {
                    sessionDate = session.getStartDate().toString();
                }
                sessionLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_BLUE));

                // Set the correct trials table view
                showTrialsTable(true);

                // Enable the report buttons
                if (session.provideTrials().stream().anyMatch(Trial::complete)) {
                    fullReportSessionButton.setEnabled(true);
                    validateSessionButton.setEnabled(true);
                    exportSessionButton.setEnabled(true);
                } else {
                    fullReportSessionButton.setEnabled(false);
                    validateSessionButton.setEnabled(false);
                    exportSessionButton.setEnabled(false);
                }
                // This overrides the export state set just above, so export ends up following only
                // whether the session has any trials, not whether it has complete ones.
                if (session.provideTrials().isEmpty()) {
                    exportSessionButton.setEnabled(false);
                } else {
                    exportSessionButton.setEnabled(true);
                }

                // Enable the session edit and delete buttons if editable
                if (ModelProvider.getInstance().isSessionEditable(session)) {
                    editSessionButton.setEnabled(true);
                    deleteSessionButton.setEnabled(true);
                } else {
                    editSessionButton.setEnabled(false);
                    deleteSessionButton.setEnabled(false);
                }
            } else {
                // Reset the session label
                sessionLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_DARK_RED));

                // Set the correct table to be displayed
                showTrialsTable(false);
                // Disable the session buttons
                deleteSessionButton.setEnabled(false);
                editSessionButton.setEnabled(false);
                fullReportSessionButton.setEnabled(false);
                validateSessionButton.setEnabled(false);
                exportSessionButton.setEnabled(false);
            }
            // Update the labels regardless of selection
            sessionLabel.setText(sessionDate);
            // Refresh the trials
            refreshTrials(null);

        } else if (contentProvider.getClass().equals(TrialContentProvider.class)) {

            String test = new String(UNSPECIFIED_LABEL);
            String condition = new String(UNSPECIFIED_LABEL);
            // The cast passes null through, so an empty selection also clears the provider's
            // selected trial before the null check.
            Trial selectedTrial = (Trial) selection;
            provider.setSelectedTrial(selectedTrial);
            if (selection != null) {
                if (selectedTrial.getTestDefinition() != null) {
                    // Fetch data
                    test = selectedTrial.getTestDefinition().getTestName();
                    condition = selectedTrial.getTestDefinition().getConditionName();
                }
                // Set the labels to the correct color
                testLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_BLUE));
                conditionLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_BLUE));

                // Enable control buttons
                startButton.setEnabled(true);
                // Start was enabled just above, but the editable check below can disable it again.
                // setLeftPanelState also sets Start from the configured flag, so whichever runs
                // last decides its state.
                if (!selectedTrial.notStarted()) {
                    plotTrialButton.setEnabled(true);
                    fullReportTrialButton.setEnabled(true);
                    validateTrialButton.setEnabled(true);
                } else {
                    plotTrialButton.setEnabled(false);
                    fullReportTrialButton.setEnabled(false);
                    validateTrialButton.setEnabled(false);
                }
                exportTrialButton.setEnabled(true);
                // Enable the edit button if editable
                if (ModelProvider.getInstance().isTrialEditable(selectedTrial)) {
                    // Start also follows isTrialEditable; delete additionally needs
                    // isTrialDeletable.
                    editTrialButton.setEnabled(true);
                    startButton.setEnabled(true);
                    // Enable the delete button if deletable
                    if (ModelProvider.getInstance().isTrialDeletable(selectedTrial)) {
                        deleteTrialButton.setEnabled(true);
                    } else {
                        deleteTrialButton.setEnabled(false);
                    }
                } else {
                    editTrialButton.setEnabled(false);
                    // A trial that cannot be edited cannot be started or deleted either.
                    startButton.setEnabled(false);
                    deleteTrialButton.setEnabled(false);
                }

            } else {
                // Reset the color of the labels
                testLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_DARK_RED));
                conditionLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_DARK_RED));

                // Disable the trial buttons
                startButton.setEnabled(false);
                plotTrialButton.setEnabled(false);
                fullReportTrialButton.setEnabled(false);
                validateTrialButton.setEnabled(false);
                exportTrialButton.setEnabled(false);
                deleteTrialButton.setEnabled(false);
                editTrialButton.setEnabled(false);
            }

            // Import and Add are enabled whenever trial selection is handled, with or without a
            // selected trial.
            if (importTrialButton != null) {
                importTrialButton.setEnabled(true);
            }

            addTrialButton.setEnabled(true);

            // Update the labels regardless of selection
            testLabel.setText(test);
            conditionLabel.setText(condition);
        } else {
            // This is checked only when assertions are enabled; otherwise an unknown provider does
            // nothing.
            assert false;
        }
    }

    /**
     * Controls whether the studies table or panel is displayed.
     * 
     * @param show
     */
    private void showStudiesTable(boolean show) {
        if (show) {
            // Show the studies table.
            studiesTab.setControl(studiesComposite);
        } else {
            // The not-logged-in panel takes precedence over the empty-studies panel for
            // MobilityExchange systems.
            if (Activator.isAssociatedWithMobilityExchange()
                && PermissionsManager.get().getLoginState() == PermissionsManager.LoginState.NOT_LOGGED_IN) {
                studiesTab.setControl(notLoggedInComposite);
            } else {
                // Show the no studies table.
                studiesTab.setControl(noStudiesComposite);
            }
        }
    }

    /**
     * Displays the study subjects table
     */
    private void showSubjectsTable() {
        // A study must be selected; callers reach this only after setSelectedStudy.
        this.subjectsTitle.setText("Subjects for study: " + ModelProvider.getInstance().getSelectedStudy().getName());
        // The label is packed and its parent laid out again so the new title is not clipped at its
        // old width.
        this.subjectsTitle.pack();
        this.subjectsTitle.getParent().layout();
        this.subjectsTab.setControl(this.subjectsComposite);
    }

    /**
     * Displays the no study subject panel and controls
     */
    private void showNoSubjects() {
        this.noSubjectsLabel.setText("No subjects found for study: "
            + ModelProvider.getInstance().getSelectedStudy().getName());
        this.noSubjectsLabel.pack();
        this.noSubjectsLabel.getParent().layout();
        this.subjectsTab.setControl(this.noSubjectsComposite);
    }

    /**
     * Displays the no study panel and controls. Requires a study to be selected.
     */
    private void showSelectStudy() {
        // Set the content to the no selected study panel
        this.subjectsTab.setControl(this.noStudySelectedComposite);
    }

    /**
     * Displays the study sessions table
     */
    private void showSessionsTable() {
        // A subject must be selected; callers reach this only after setSelectedStudySubject.
        this.sessionsTitle.setText("Sessions for subject: "
            + ModelProvider.getInstance().getSelectedStudySubject().getPublicID());
        this.sessionsTitle.pack();
        this.sessionsTitle.getParent().layout();
        this.sessionsTab.setControl(this.sessionsComposite);
    }

    /**
     * Displays the no subject session panel and controls
     */
    private void showNoSessions() {
        this.noSessionsLabel.setText("No sessions found for subject: "
            + ModelProvider.getInstance().getSelectedStudySubject().getPublicID());
        this.noSessionsLabel.pack();
        this.noSessionsLabel.getParent().layout();
        this.sessionsTab.setControl(this.noSessionsComposite);
    }

    /**
     * Displays the no sessions panel and controls. Requires a subject to be selected.
     */
    private void showSelectSubject() {
        // Set the content to the no selected subject panel
        this.sessionsTab.setControl(this.noSubjectSelectedComposite);
    }

    /**
     * Displays the trials table
     */
    private void showTrialsTable(boolean show) {
        if (show) {
            // A session must be selected when show is true; a null start date gives the unstarted
            // title.
            Date sessionDate = ModelProvider.getInstance().getSelectedSession().getStartDate();
            if (sessionDate == null) {
                this.trialsTitle.setText("Trials for unstarted session");
            } else {
                this.trialsTitle.setText("Trials for session started on " + sessionDate.toString());
            }
            this.trialsTab.setControl(this.trialsComposite);
        } else {
            // Hide the table and show the no selected session message
            this.trialsTab.setControl(this.noSessionSelectedComposite);
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // Nothing to do yet

    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The Trials tab is matched by its text, so the focus moves to the trial table whether the
        // tab is reached by click or by setSelection.
        if ((e.item instanceof CTabItem) && ((CTabItem) e.item).getText().equals(tabNames[3])) {
            // if selected tab is trial tab, focus on trial table
            trialViewer.getTable().setFocus();
        }
    }

    /**
     * Implementation of the abstract function. Refreshes the study table and selects the given study, or the first
     * row if none is given.
     * 
     * @param study
     *            The study to select
     */
    @Override
    public void refreshStudies(Study study) {
        studyViewer.refresh();

        if (study != null) {
            // A study that is not in the table leaves the current selection unchanged.
            selectItemInViewer(studyViewer, study);
        } else if (studyViewer.getTable().getItemCount() > 0) {
            // Select the first row by default
            selectFirstItem(studyViewer);
        }
    }

    /**
     * Implementation of the abstract function. Refreshes the study subject table and selects the given subject, or the
     * first row if none is given.
     * 
     * @param subject
     *            The subject to select
     */
    @Override
    public void refreshStudySubjects(StudySubject subject) {
        studySubjectViewer.refresh();

        if (subject != null) {
            selectItemInViewer(studySubjectViewer, subject);
        } else if (studySubjectViewer.getTable().getItemCount() > 0) {
            // Select the first row by default
            selectFirstItem(studySubjectViewer);
        }

    }

    /**
     * Implementation of the abstract function. Refreshes the session table and selects the given session, or else the
     * first incomplete session.
     * 
     * @param session
     *            The session to select
     */
    @Override
    public void refreshSessions(Session session) {
        // When no session is given, the first incomplete row is selected. For example, with
        // [complete, complete, incomplete] row 2 is chosen; if all rows are complete, the last row
        // is chosen. If the given session is not in the table, the selection is left unchanged.
        sessionViewer.refresh();

        if (session != null) {
            selectItemInViewer(sessionViewer, session);
        } else if (sessionViewer.getTable().getItemCount() > 0) {
            // Select the first session that is not complete; if there is none, select the last session
            for (int i = 0; i < sessionViewer.getTable().getItemCount(); i++) {
                // get the session from the index
                session = (Session) sessionViewer.getTable().getItem(i).getData();
                if (!session.provideProtocolComplete()) {
                    sessionViewer.getTable().setSelection(i);
                    // Table.setSelection only changes the SWT widget and notifies no JFace
                    // listener. Reading the viewer's selection back and setting it through the
                    // viewer fires selectionChanged, so handleTableSelection updates the labels,
                    // the buttons and the level below.
                    ISelection currentSelection = sessionViewer.getSelection();
                    assert (!currentSelection.isEmpty());
                    // Setting the selection through the viewer is what makes the listeners run.
                    // Selecting the row on the table alone would leave the selection panel and the
                    // trials below out of date.
                    sessionViewer.setSelection(currentSelection);

                    return;
                }
            }
            // if there wasn't an incomplete session, select the last one
            selectLastItem(sessionViewer);
            return;
        }
    }

    /**
     * Implementation of the abstract function. Refreshes the trial table and selects the given trial, or else the first
     * unstarted trial.
     * 
     * @param trial
     *            The trial to select
     */
    @Override
    public void refreshTrials(Trial trial) {
        // When no trial is given, the first row that is not started is selected. If every trial
        // has started, the table is cleared with deselectAll. That raises no selection event, so
        // handleTableSelection does not run for the cleared state.
        trialViewer.refresh();

        if (trial != null) {
            selectItemInViewer(trialViewer, trial);
        } else if (trialViewer.getTable().getItemCount() > 0) {

            // Select the first unstarted trial
            for (int i = 0; i < trialViewer.getTable().getItemCount(); i++) {
                // get the trial from the index
                trial = (Trial) trialViewer.getTable().getItem(i).getData();
                if (trial.notStarted()) {
                    trialViewer.getTable().setSelection(i);
                    IStructuredSelection currentSelection = (IStructuredSelection) trialViewer.getSelection();
                    assert (!currentSelection.isEmpty());
                    trialViewer.setSelection(currentSelection);
                    return;
                }
            }
            // if there wasn't an unstarted trial, clear the selection
            trialViewer.getTable().deselectAll();
            return;
        }
    }

    private void selectItemInViewer(TableViewer viewer, Object toSelect) {
        for (int i = 0; i < viewer.getTable().getItemCount(); i++) {
            // get the item from the index
            Object item = viewer.getTable().getItem(i).getData();
            // Rows are matched with the model object's equals and the first match wins. Every row
            // must carry data, because getData is dereferenced.
            if (item.equals(toSelect)) {
                viewer.getTable().select(i);
                ISelection currentSelection = viewer.getSelection();
                assert (!currentSelection.isEmpty());
                // reveal=true scrolls the row into view. handleTableSelection is then called
                // directly as well as through the selectionChanged event the viewer fires.
                viewer.setSelection(currentSelection, true);
                // Update the selection panel and buttons for the new selection
                handleTableSelection(viewer);
                return;
            }
        }
    }

    /**
     * Moves the selection forward to the trial after the currently selected one. Selects the first trial if no trial
     * is currently selected.
     */
    public void selectNextTrial() {
        int currentSelectionIndex = getSelectedTrialIndex();
        selectNextTrialByIndex(currentSelectionIndex);

    }

    /**
     * Moves the selection forward to the trial after the one with the given id. Selects the first trial if the id is
     * not found.
     * 
     * @param currentSelectionId
     */
    public void selectNextTrialById(long currentSelectionId) {
        int currentSelectionIndex = getTrialIndexById(currentSelectionId);
        selectNextTrialByIndex(currentSelectionIndex);

    }

    /**
     * Moves the selection forward to the trial after the given index. Selects the first trial if the index is
     * negative.
     * 
     * @param currentSelectionIndex
     */
    public void selectNextTrialByIndex(int currentSelectionIndex) {
        // Get the number of items in list
        int nItems = trialViewer.getTable().getItemCount();
        if (nItems > 0) {
            int newSelectionIndex = 0;
            // Examples with 5 rows: index -1 moves to row 0, index 3 moves to row 4, and index 4,
            // the last row, returns with no change.
            if (currentSelectionIndex >= 0) {
                // If we are the last item on the list, do nothing
                if (nItems <= currentSelectionIndex + 1) {
                    return;
                }
                newSelectionIndex = currentSelectionIndex + 1;
            } else {
                // No current selection, start at the top
                newSelectionIndex = 0;
            }
            // Select the new index
            trialViewer.getTable().setSelection(newSelectionIndex);
            IStructuredSelection currentSelection = (IStructuredSelection) trialViewer.getSelection();
            assert (!currentSelection.isEmpty());
            trialViewer.setSelection(currentSelection);
        }
    }

    /**
     * Moves the selection back to the trial before the currently selected one. Selects the first trial if no trial is
     * currently selected.
     */
    public void selectPreviousTrial() {
        int currentSelectionIndex = getSelectedTrialIndex();
        selectPreviousTrialByIndex(currentSelectionIndex);

    }

    /**
     * Moves the selection back to the trial before the one with the given id. Selects the first trial if the id is
     * not found.
     * 
     * @param currentSelectionId
     */
    public void selectePreviousTrialById(long currentSelectionId) {
        int currentSelectionIndex = getTrialIndexById(currentSelectionId);
        selectPreviousTrialByIndex(currentSelectionIndex);

    }

    /**
     * Moves the selection back to the trial before the given index. Selects the first trial if the index is not
     * positive.
     * 
     * @param currentSelectionIndex
     */
    public void selectPreviousTrialByIndex(int currentSelectionIndex) {
        // Get the number of items in list
        int nItems = trialViewer.getTable().getItemCount();
        if (nItems > 0) {
            int newSelectionIndex = 0;
            // Anything at or below 0, including -1 for "not found", selects row 0. For example,
            // index 3 becomes 2, and index 0 stays at 0.
            if (currentSelectionIndex > 0) {
                newSelectionIndex = currentSelectionIndex - 1;
            } else {
                newSelectionIndex = 0;
            }
            // Select the new index
            trialViewer.getTable().setSelection(newSelectionIndex);
            IStructuredSelection currentSelection = (IStructuredSelection) trialViewer.getSelection();
            assert (!currentSelection.isEmpty());
            trialViewer.setSelection(currentSelection);
        }
    }

    /**
     * Gets the index of the trial with the given id, searching from the top of the list. Returns -1 if it can't find
     * a match.
     * 
     * @param selectedTrialId
     *            - The ID of the trial that you want to find the index of
     * @return the index of the trial in the current list (starts at 0)
     */
    public int getTrialIndexById(long selectedTrialId) {
        // if there is at least one trial
        if (trialViewer.getTable().getItemCount() > 0) {
            for (int i = 0; i < trialViewer.getTable().getItemCount(); i++) {
                // get the trial from the index
                Trial trial = (Trial) trialViewer.getTable().getItem(i).getData();
                // Trials are matched by the provideIdOrLocalId value; the first match is returned.
                if (trial.provideIdOrLocalId() == selectedTrialId) {
                    return i;
                }
            }
            // The trial is not on the list
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Gets the index of the currently selected trial, searching from the top of the list. Returns -1 if it can't find
     * a match.
     * 
     * @return the index of the trial in the current list (starts at 0)
     */
    public int getSelectedTrialIndex() {

        // Fetch the selected object
        Trial selectedTrial = ModelProvider.getInstance().getSelectedTrial();
        if (trialViewer.getTable().getItemCount() > 0) {
            for (int i = 0; i < trialViewer.getTable().getItemCount(); i++) {
                // get the trial from the index
                Trial trial = (Trial) trialViewer.getTable().getItem(i).getData();
                // If no trial is selected, equals(null) is false for every row, so the result is
                // -1.
                if (trial.equals(selectedTrial)) {
                    return i;
                }
            }
            // The selected trial is not on the list
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Function to determine if a trial has a trial after it or not
     * 
     * @return true = there is an entry after it false = this is the last item on the list
     */
    public boolean hasNextTrial() {
        // With 3 rows, index 1 has a next row (3 > 2) but index 2 does not (3 > 3 is false). Index
        // -1 always gives false.
        int trialIndex = getSelectedTrialIndex();
        // if we can't find a trial, or we are at the last item on the list... there is no next
        if ((trialIndex >= 0) && (trialViewer.getTable().getItemCount() > trialIndex + 1)) {
            return true;
        }
        return false;
    }

    /**
     * Function to select the first item in a table viewer
     * 
     * @param viewer
     */
    private void selectFirstItem(TableViewer viewer) {
        // The table must have at least one row. Callers check getItemCount first, except refresh
        // paths that know rows exist.
        viewer.getTable().setSelection(0);
        ISelection currentSelection = viewer.getSelection();
        assert (!currentSelection.isEmpty());
        viewer.setSelection(currentSelection, true);
    }

    /**
     * Function to select the last item in a table viewer
     * 
     * @param viewer
     */
    private void selectLastItem(TableViewer viewer) {
        // Selects index count-1, so 5 rows select row 4. The table must not be empty, which the
        // assert checks only when assertions are enabled.
        viewer.getTable().setSelection(viewer.getTable().getItemCount() - 1);
        ISelection currentSelection = viewer.getSelection();
        assert (!currentSelection.isEmpty());
        viewer.setSelection(currentSelection, true);
    }

    /**
     * Updates the configuration and online status in the left panel
     */
    private void setLeftPanelState() {

        String configurationStatus = "";
        // The Start button and the status text both follow isConfigured.
        if (isConfigured) {
            startButton.setEnabled(true);
            configurationStatusLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_BLUE));
            configurationStatus = "Ready";
        } else {
            startButton.setEnabled(false);
            configurationStatusLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_DARK_RED));
            configurationStatus = "Unconfigured";
        }
        configurationStatusLabel.setText(configurationStatus);

        String onlineStatus = "";

        if (Activator.isAssociatedWithServer()) {
            PermissionsManager.OnlineState onlineState = PermissionsManager.get().getOnlineState();
            // Only OFFLINE shows "Offline"; any other state shows "Online". Without a server the
            // label is left empty.
            if (onlineState == PermissionsManager.OnlineState.OFFLINE) {
                onlineStatusLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_DARK_RED));
                onlineStatus += "Offline";
            } else {
                onlineStatusLabel.setForeground(activeDisplay.getSystemColor(SWT.COLOR_BLUE));
                onlineStatus += "Online";
            }
        }
        onlineStatusLabel.setText(onlineStatus);
    }

    /**
     * Shows the Add Study Dialog
     */
    private void addStudy() {
        AddStudyDialog dialog = new AddStudyDialog(parent.getShell());
        dialog.create();
        int response = dialog.open();
        // On OK the provider's selected study is reselected and the view moves from Studies to
        // Subjects.
        if (response == Window.OK) {
            // If a study was added refresh the studies table
            refreshStudies(ModelProvider.getInstance().getSelectedStudy());
            showStudiesTable(true);
            manageStudyTestSequencesButton.setEnabled(true);
            // This is called from the Studies tab (index 1), so nextTab lands on Subjects.
            nextTab();
        }
    }

    /**
     * Shows the EditStudy dialog
     */
    private void editStudy() {
        EditStudyDialog dialog = new EditStudyDialog(parent.getShell(), ModelProvider.getInstance().getSelectedStudy());
        dialog.create();
        int response = dialog.open();
        if (response == Window.OK) {
            // If the study was edited refresh the studies table
            studyViewer.refresh();
        }
    }

    /**
     * Shows the Add Subject Dialog
     */
    private void addStudySubject() {
        AddSubjectDialog dialog = new AddSubjectDialog(parent.getShell(), ModelProvider.getInstance()
            .getSelectedStudy());
        dialog.create();
        int response = dialog.open();
        if (response == Window.OK) {
            // If a subject was added refresh the subjects table
            refreshStudySubjects(ModelProvider.getInstance().getSelectedStudySubject());
            showSubjectsTable();
            nextTab();
        }
    }

    /**
     * Shows the EditSubject dialog
     */
    private void editStudySubject() {
        EditSubjectDialog dialog = new EditSubjectDialog(parent.getShell(), ModelProvider.getInstance()
            .getSelectedStudySubject());
        dialog.create();
        int response = dialog.open();
        if (response == Window.OK) {
            // If the subject was edited refresh the subjects table
            studySubjectViewer.refresh();
        }
    }

    /**
     * Shows the Add Session Dialog
     */
    private void addSession() {
        String[] availableSessionTypes = TestSequenceUtil.getTestSequenceDefinitionsAsStringArray(ModelProvider
            .getInstance().getSelectedStudy());
        // Session types come from the selected study's test sequences; at least one is expected.
        // This is checked only when assertions are enabled.
        assert (availableSessionTypes.length > 0);
        AddSessionDialog dialog = new AddSessionDialog(parent.getShell(), ModelProvider.getInstance()
            .getSelectedStudySubject());
        dialog.create();
        int response = dialog.open();
        if (response == Window.OK) {
            // If a session was added refresh the sessions table
            refreshSessions(ModelProvider.getInstance().getSelectedSession());
            showSessionsTable();
            // The last row is selected after the refresh, replacing whatever refreshSessions
            // selected.
            selectLastItem(sessionViewer);
            nextTab();
        }
    }

    /**
     * Shows the EditSession dialog
     */
    private void editSession() {
        EditSessionDialog dialog = new EditSessionDialog(parent.getShell(), ModelProvider.getInstance()
            .getSelectedSession());
        dialog.create();
        int response = dialog.open();
        if (response == Window.OK) {
            // If the session was edited refresh the sessions table
            sessionViewer.refresh();
        }
    }

    /**
     * Shows the AddTrial Dialog
     */
    private void addTrial() {
        AddTrialDialog dialog = new AddTrialDialog(parent.getShell(), ModelProvider.getInstance().getSelectedSession());
        dialog.create();
        int response = dialog.open();
        if (response == Window.OK) {
            // If a trial was added refresh the trials table
            showTrialsTable(true);
            trialViewer.refresh();
            // Selecting the last row assumes the new trial is listed last.
            selectLastItem(trialViewer);
            nextTab();
        }
    }

    /**
     * Shows the EditTrial dialog
     */
    private void editTrial() {
        EditTrialDialog dialog = new EditTrialDialog(parent.getShell(), ModelProvider.getInstance().getSelectedTrial());
        dialog.create();
        int response = dialog.open();
        if (response == Window.OK) {
            // If the trial was edited refresh the trials table
            trialViewer.refresh();
        }
    }

    /**
     * Generates a report of the given type for the selected item
     * 
     * @param analysisType
     */
    public void generateReport(AnalysisType analysisType) {
        GraphScope analysisScope = null;
        // The scope comes from the tab index: 1 is Study, 2 Subject and 3 Session. Any other
        // index, which includes Trials (4) and Setup (0), gives Trial scope. The report buttons
        // live on those tabs, so the active tab is the scope of the button that was pressed.
        if (tabFolder.getSelectionIndex() == 1) {
            analysisScope = GraphScope.Study;
        } else if (tabFolder.getSelectionIndex() == 2) {
            analysisScope = GraphScope.Subject;
        } else if (tabFolder.getSelectionIndex() == 3) {
            analysisScope = GraphScope.Session;
        } else {
            analysisScope = GraphScope.Trial;
        }
        // Do not apply trial filters to a validation, but do apply them to other reports
        boolean applyFilters = true;
        // Validation runs unfiltered, and every other report type applies the trial filters.
        if (analysisType == AnalysisType.Validation) {
            applyFilters = false;
        }
        ReportUtil.openReportDialog(analysisType, analysisScope, applyFilters);
    }

    public String getSelectedTrialString() {
        int selectedTrialIndex = getSelectedTrialIndex();
        // The selected trial must be in the table: getSelectedTrialIndex returns -1 otherwise, and
        // Table.getItem rejects -1. Column 1 is the "Trial" column.
        return trialViewer.getTable().getItem(selectedTrialIndex).getText(1);
    }

    public String getNextTrialString() {
        if (!hasNextTrial()) {
            return null;
        }
        int selectedTrialIndex = getSelectedTrialIndex();
        // hasNextTrial has already checked that index+1 is within the table.
        return trialViewer.getTable().getItem(selectedTrialIndex + 1).getText(1);
    }

    /**
     * Confirms and deletes the selected study
     */
    private void deleteStudy() {

        boolean delete = MessageDialog.openConfirm(parent.getShell(), "Delete Study",
            "Deletion of the study will also remove all of the existing subjects belonging to this study. Proceed?");
        if (delete) {
            ModelProvider.getInstance().deleteSelectedStudy();
            // After a delete the first remaining row is selected; nothing is selected if the table
            // is now empty.
            refreshStudies(null);
        }
    }

    /**
     * Confirms and deletes the selected subject
     */
    private void deleteStudySubject() {
        boolean delete = MessageDialog.openConfirm(parent.getShell(), "Delete Subject",
            "Deletion of the subject will also remove all of the existing data belonging to this subject. Proceed?");
        if (delete) {
            ModelProvider.getInstance().deleteSelectedStudySubject();
            refreshStudySubjects(null);

        }
    }

    /**
     * Confirms and deletes the selected session
     */
    private void deleteSession() {
        boolean delete = MessageDialog.openConfirm(parent.getShell(), "Delete Session",
            "Deletion of the session will also remove all of the existing data belonging to this session. Proceed?");
        if (delete) {
            ModelProvider.getInstance().deleteSelectedSession();
            refreshSessions(null);

        }
    }

    /**
     * Confirms and deletes the selected trial
     */
    private void deleteTrial() {

        boolean delete = MessageDialog.openConfirm(parent.getShell(), "Delete Trial",
            "Deletion of the trial will also remove all of the existing data belonging to this trial. Proceed?");
        if (delete) {
            ModelProvider.getInstance().deleteSelectedTrial();
            refreshTrials(null);
        }
    }

    /**
     * Starts recording the selected trial after checking the system configuration
     */
    public void startTest() {
        // From here on a trial must be selected, and it must have a data upload, because
        // getSelectedTrial().getDataUpload() is dereferenced without a check.
        ModelProvider provider = ModelProvider.getInstance();

        ConfigurationUtil.ConfigurationState configurationState = ConfigurationUtil.testUserSpecifiedConfiguration(
            parent.getShell(), forceLeftAndRight);

        String currentModeString = PropertyManager.getInstance().getPropertyValue("recording_mode");
        // In logging mode recording is refused before the configuration state is examined at all.
        if (currentModeString.equals("Synchronized Logging")) {
            MessageDialog
                .openInformation(
                    parent.getShell(),
                    "Wireless Streaming Mode Required",
                    "The system is configured to record using the synchronized logging mode.\n\n Re-configure the system in the Wireless Streaming mode in the \"Setup\" tab if you wish to record a trial.");
            return;

        } else {

            if (configurationState == ConfigurationUtil.ConfigurationState.VALID) {
                // This check is not silent, unlike the start-up check in afterDataReady0, so the
                // user sees why the applied configuration failed. The local forceLeftAndRight
                // shadows the field with the same value.
                boolean silent = false;
                boolean forceLeftAndRight = true;
                configurationState = ConfigurationUtil.testAppliedConfiguration(parent.getShell(), silent,
                    forceLeftAndRight);
                if (configurationState != ConfigurationUtil.ConfigurationState.VALID) {
                    // The tab and selection are reset after the flag drops, so the view reflects
                    // the unconfigured state before returning.
                    setConfigured(false);
                    resetInitialView();
                    return;
                } else if (!isConfigured) {
                    // The applied configuration passed, but the view still thinks it is
                    // unconfigured, so the user is sent to the Setup tab (index 0) to create a
                    // configuration.
                    MessageDialog
                        .openInformation(
                            parent.getShell(),
                            "System Unconfigured",
                            "The system needs to be configured before you can start recording\n\n Check your sensor assignments in the \"Setup\" tab, then click on the \"Create New Configuration\" button to configure Mobility Lab for recording.");
                    tabFolder.setSelection(0);

                    return;
                }
            } else {
                // setConfigured(false) also switches to the Setup tab.
                setConfigured(false);
                return;
            }

        }

        // Uploaded trials cannot be overwritten on OPDM systems.
        if (provider.getSelectedTrial().getDataUpload().getUploaded() && Activator.isAssociatedWithOPDM()) {
            MessageDialog.openInformation(parent.getShell(), "Data already uploaded",
                "This trial has already been uploaded and cannot be written over. "
                    + "Please create a new trial for this recording.");
            return;
        }

        // Confirm before overwriting an existing recording
        if (provider.getSelectedTrial().complete() || provider.getSelectedTrial().valid()) {
            // Complete or valid trials already hold a recording, so the user is asked before the
            // status is reset.
            String message = "You are about to overwrite an existing recording. Proceed?";
            RemoteMessageDialog dialog = new RemoteMessageDialog(parent.getShell(), "Overwrite Recording?", message);
            int response = dialog.open();

            // A response of 1 cancels. Any other value goes on to reset the trial and record over
            // it.
            if (response == 1) {
                return;
            } else {
                // The trial is put back to NOT_STARTED before recording. The trial and session
                // tables are both refreshed because the session's completeness can change with it.
                provider.setTrialStatus(provider.getSelectedTrial(), Trial.TrialStatus.NOT_STARTED, null, null, null);
                refreshTrials(provider.getSelectedTrial());
                refreshSessions(provider.getSelectedTrial().getSession());
            }
        }

        // Open the recording dialog
        openRecordDialog();
    }

    /**
     * Adds the upload button
     */
    private void addUploadButton() {

        // Don't add the button if it already exists
        if (uploadButton != null) {
            // Called on every afterDataReady0, so the button is created only once.
            return;
        }

        uploadButton = new Button(leftPanel, SWT.PUSH);
        uploadButton.setImage(ImageUtil.UPLOAD_32);
        uploadButton.setText("Upload Data");
        uploadButton.setFont(fontRegistry.get("bold"));

        // Set the layout data
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.heightHint = buttonHeight;
        uploadButton.setLayoutData(gridData);

        uploadButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Run the manual upload command
                CommandHandlerUtil.executeCommand("com.zalrito.mobilitylab.UploadHandler");
                refresh();
            }
        });

        // Move the button to be right above the halt button
        uploadButton.moveAbove(haltButton);

        // Redraw all the shells
        leftPanel.layout();
    }

    /**
     * Adds the login button
     */
    private void addLoginButton() {

        // Delete the logout button
        if (logoutButton != null) {
            // Login and logout are mutually exclusive: adding one disposes the other.
            logoutButton.dispose();
            logoutButton = null;
        }

        // Don't add the button if it already exists
        if (loginButton != null) {
            return;
        }

        // Placed directly above the upload button, which afterDataReady0 always creates first.
        loginButton = new Button(leftPanel, SWT.PUSH);
        loginButton.setText("Login");
        loginButton.setImage(ImageUtil.PEOPLE_48);
        loginButton.setFont(fontRegistry.get("bold"));

        // Set the layout data
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.heightHint = buttonHeight;
        loginButton.setLayoutData(gridData);

        loginButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                LoginUtil.loginMobilityExchange();
            }
        });

        // Move the button to be right above the upload button
        loginButton.moveAbove(uploadButton);

        // Redraw all the shells
        leftPanel.layout();
    }

    /**
     * Adds the logout button
     */
    private void addLogoutButton() {

        // Delete the login button
        if (loginButton != null) {
            loginButton.dispose();
            loginButton = null;
        }

        // Don't add the button if it already exists
        if (logoutButton != null) {
            return;
        }

        logoutButton = new Button(leftPanel, SWT.PUSH);
        // A user with a non-null user name must be present. This button is only added on the
        // logged-in path of afterDataReady0.
        String userName = PermissionsManager.get().getUser().getUserName();
        // Names longer than 15 characters are cut to their first 14 characters plus "...". A
        // 20-character name becomes 17 characters, and a 15-character name is kept whole.
        if (userName.length() > 15) {
            userName = userName.substring(0, 14) + "...";
        }
        logoutButton.setText("Logout " + userName);
        logoutButton.setImage(ImageUtil.PEOPLE_48);
        logoutButton.setFont(fontRegistry.get("bold"));

        // Set the layout data
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.heightHint = buttonHeight;
        logoutButton.setLayoutData(gridData);

        logoutButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                LogoutUtil.logoutMobilityExchange();
            }
        });

        // Move the button to be right above the upload button
        logoutButton.moveAbove(uploadButton);

        // Redraw all the shells
        leftPanel.layout();
    }

    /**
     * Adds the update button
     */
    private void addUpdateButton() {

        // First remove the button if it exists
        if (updateButton != null) {
            // The update button is rebuilt on each call, so repeated calls never leave two.
            updateButton.dispose();
            updateButton = null;
        }

        // Don't add the button if it already exists
        if (updateButton != null) {
            return;
        }

        updateButton = new Button(leftPanel, SWT.PUSH);
        updateButton.setText("Update Available");
        updateButton.setImage(ImageUtil.UPDATE_48);
        updateButton.setFont(fontRegistry.get("bold"));

        // Set the layout data
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.heightHint = buttonHeight;
        updateButton.setLayoutData(gridData);

        updateButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Check the license allows upgrading, then run the update
                final AsyncCallbackStd<Boolean> callback = new AsyncCallbackStd<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // Only a true result from the license check runs the update.
                        if (result) {
                            // The update command is queued on the default display, so it runs on
                            // the UI thread whichever thread delivers the license callback.
                            Display.getDefault().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    runUpdate();
                                }
                            });
                        }
                    }
                };
                // With license checks disabled, the update runs at once on this thread.
                if (LicenseCheckManager.get().isEnabled()) {
                    LicenseCheckManager.get().checkCanUpgrade(callback);
                } else {
                    runUpdate();
                }
            }
        });

        // Move the button to be right above the halt button
        updateButton.moveAbove(haltButton);

        // Redraw all the shells
        leftPanel.layout();
    }

    void runUpdate() {
        CommandHandlerUtil.executeCommand("org.eclipselabs.p2.rcpupdate.update");
    }

    @Override
    public void setConfigured(boolean configured) {
        // The superclass call comes first so isConfigured is updated before setLeftPanelState
        // reads it.
        super.setConfigured(configured);
        setLeftPanelState();
        // Losing configuration always switches to the Setup tab (index 0).
        if (!configured) {
            tabFolder.setSelection(0);
        }
    }

    /**
     * Enables remote recording.
     * 
     * @param enable
     */
    @Override
    public void enableRemote(boolean enable) {
        // The same listener instance is attached to the tab folder, the trial table and the trial
        // buttons, so remote keys are caught whichever has focus. Removing it needs that same
        // instance.
        if (enable) {
            // Set the remote listener
            tabFolder.addKeyListener(clinicViewRemoteListener);
            // Listen to trial table
            trialViewer.getTable().addKeyListener(clinicViewRemoteListener);
            // Listen to buttons
            startButton.addKeyListener(clinicViewRemoteListener);
            // Only trial-level controls get the listener; study, subject and session controls do
            // not.
            editTrialButton.addKeyListener(clinicViewRemoteListener);
            plotTrialButton.addKeyListener(clinicViewRemoteListener);
            fullReportTrialButton.addKeyListener(clinicViewRemoteListener);
            validateTrialButton.addKeyListener(clinicViewRemoteListener);

            // Update image for start button
            startButton.setImage(ImageUtil.RIGHT_ARROW_REMOTE);

        } else {
            // Remove the remote listener
            tabFolder.removeKeyListener(clinicViewRemoteListener);
            // Stop listening to trial table
            trialViewer.getTable().removeKeyListener(clinicViewRemoteListener);
            // Stop listening to buttons
            startButton.removeKeyListener(clinicViewRemoteListener);
            editTrialButton.removeKeyListener(clinicViewRemoteListener);
            plotTrialButton.removeKeyListener(clinicViewRemoteListener);
            fullReportTrialButton.removeKeyListener(clinicViewRemoteListener);
            validateTrialButton.removeKeyListener(clinicViewRemoteListener);

            // Update image for start button
            startButton.setImage(ImageUtil.RIGHT_ARROW_32);
        }

    }

    @Override
    public void analysisComplete(Collection<Trial> trials, boolean isRecompute) {
        // The trials and flag are ignored; any completed analysis redraws every table.
        refresh();
    }

    /**
     * Plots the recording's accelerometer signals (x, y, z against sample number, each sensor in
     * a band of its own, scaled to its largest value) in a window of their own.
     */
    @SuppressWarnings("unchecked")
    private void plotData(Trial trial) {
        File file = new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(),
            ModelProvider.getMonitorDataFolder() + File.separator + trial.getDataUpload().getFileName());
        Map<String, List<List<Number>>> series = new LinkedHashMap<>();
        try {
            HdfExportOptions options = new HdfExportOptions();
            options.setDatasets(Collections.singletonList("Accelerometer"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ApdmHDFtoJson.exportToJson(file.getPath(), out, options);
            Map<String, Map<String, List<List<Number>>>> sensors = (Map<String, Map<String, List<List<Number>>>>) new ObjectMapper()
                .readValue(out.toByteArray(), Map.class).get("sensors");
            sensors.forEach((caseId, datasets) -> {
                if (datasets.containsKey("Accelerometer")) {
                    series.put(caseId, datasets.get("Accelerometer"));
                }
            });
        } catch (IOException e) {
            MessageDialog.openWarning(parent.getShell(), "Plot Error", "The recording could not be read: " + e.getMessage());
            return;
        }
        Shell plotShell = new Shell(parent.getShell(), SWT.SHELL_TRIM);
        plotShell.setText(trial.displayName());
        plotShell.setLayout(new FillLayout());
        Canvas canvas = new Canvas(plotShell, SWT.DOUBLE_BUFFERED);
        int[] axisColors = { SWT.COLOR_RED, SWT.COLOR_DARK_GREEN, SWT.COLOR_BLUE };
        canvas.addPaintListener(e -> {
            Rectangle area = canvas.getClientArea();
            int height = area.height / Math.max(1, series.size());
            int top = 0;
            for (Map.Entry<String, List<List<Number>>> entry : series.entrySet()) {
                List<List<Number>> samples = entry.getValue();
                double max = samples.stream().flatMap(List::stream).mapToDouble(n -> Math.abs(n.doubleValue())).max()
                    .orElse(0);
                for (int axis = 0; axis < 3; axis++) {
                    int[] points = new int[samples.size() * 2];
                    for (int i = 0; i < samples.size(); i++) {
                        double value = samples.get(i).size() > axis ? samples.get(i).get(axis).doubleValue() : 0;
                        points[2 * i] = samples.size() < 2 ? 0 : i * (area.width - 1) / (samples.size() - 1);
                        points[2 * i + 1] = top + height / 2 - (int) (max == 0 ? 0 : value / max * (height / 2 - 2));
                    }
                    e.gc.setForeground(e.display.getSystemColor(axisColors[axis]));
                    e.gc.drawPolyline(points);
                }
                e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
                e.gc.drawText(entry.getKey(), 4, top + 2, true);
                top += height;
            }
        });
        plotShell.setSize(800, 600);
        plotShell.open();
    }
}
