/*
 * Builds the sensor setup panel: a scrollable stack holding a grid of body sites and sensor IDs, a
 * collapsible advanced section with custom sensors and recording options, and a row of apply
 * buttons. Inputs write straight through to the property singletons as they change: sensor IDs and
 * body-site flags go to MobilityLabPropertyManager, and recording mode, wireless channel, button
 * mode and the remote flag go to PropertyManager. Body-site and ID edits then call refresh, which
 * re-tests the stored configuration, writes the problem into the red label and enables or disables
 * the buttons. The constructor must call unsetUnusedBodySites and setAvailableRecordingModes
 * before any widget is built, because the recording options panel reads recordingModes and
 * availableConfigurationMode. The apply buttons run ConfigurationUtil checks in a fixed order and
 * report the outcome through view.setConfigured.
 */
package com.zalrito.mobilitylab.composites;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.util.ConfigurationUtil;
import com.zalrito.mobilitylab.views.ViewBase;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.composites.GoProStatusComposite;
import com.zalrito.motionstudio.composites.VideographyStatusComposite;
import com.zalrito.motionstudio.dialogs.MessageDialogWithDetails;
import com.zalrito.motionstudio.models.RecordMode;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.motionstudio.properties.UserOptionsPropertyManager;
import com.zalrito.motionstudio.util.DialogUtil;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;
import com.zalrito.motionstudio.util.ValidateUtil;

import java.io.File;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class MonitorSetupComposite extends Composite {
	
	
	/**
	 * setAvailableRecordingModes assigns either STREAMING (only streaming is offered) or BOTH (the
	 * logging-mode user option is on); LOGGING appears in the shown code only in comparisons.
	 */
	enum AvailableConfigurationMode{STREAMING,LOGGING,BOTH};
	
	/**
	 * Registry queried by the keys "bold" and "normal" for the fonts of the panel's groups,
	 * labels, buttons and text fields.
	 */
	protected FontRegistry fontRegistry = FontUtil.getRegistry();
	/**
	 * Upper bound passed to ValidateUtil.validIntegerRange by the Verify listener of each sensor
	 * ID field; the lower bound is 1 in every such call.
	 */
	int maxMonitorId = 99999;

	Composite mainComposite;
	Text custom1IdInput,custom2IdInput,custom3IdInput,custom4IdInput;
	Text custom1LabelInput,custom2LabelInput,custom3LabelInput,custom4LabelInput;

	Group customGroup;
	ScrolledComposite scrolledComposite; 
	Composite buttonGroup;
	Button advancedConfigButton;
	/**
	 * Created only when the hardware state is "V1", so on other hardware it stays null; code that
	 * touches it first checks for null and disposal, or for the "V1" state.
	 */
	public Button reApplyConfigureButton;
	Button configureButton;

	protected Label validityLabel;
	Combo recordModeCombo;
	RecordMode recordMode;
	/**
	 * Parallel arrays: recordingModes holds the values stored under "recording_mode", and
	 * recordingModesForDisplay holds the combo texts at the same index, so a combo selection index
	 * maps directly to a stored value.
	 */
	String[] recordingModes;
	String[] recordingModesForDisplay;
	String recordModeString;
	Label wirelessChannelLabel;
	Combo wirelessChannelCombo, buttonModeCombo;
	Group advancedGroup;
	VideographyStatusComposite videographyVideoComposite;
	GoProStatusComposite goProVideoComposite;
	
	/**
	 * True while advancedGroup exists; the Advanced button reads it to decide whether to dispose
	 * the group or build it.
	 */
	boolean customConfigViewable = false;
	/**
	 * Selects which DialogUtil.repackComposite overload runs after the advanced group is added or
	 * removed.
	 */
	boolean repackShellOnResize = false;
	/**
	 * Passed unchanged to the ConfigurationUtil configuration tests and to
	 * ConfigurationUtil.configure.
	 */
	boolean forceLeftAndRight;
	/**
	 * Only widens the validity label and the setup grid from two columns to three;
	 * addInputComposite builds the measures group in either case.
	 */
	boolean includeMeasuresInformation = false;
	
	String inputToolTip = "Enter the ID found on the back side of each sensor";
	String bodySiteToolTip = "Click to enable or disable recording from each body site";
	
	/**
	 * Mirrors the "enable_remote" property; it is read once in the constructor and updated
	 * together with the property by the remote checkbox.
	 */
	Boolean remoteEnabled;
	
	/**
	 * Assigned by setAvailableRecordingModes before any widget is built, and read later when
	 * building and handling the recording options.
	 */
	AvailableConfigurationMode availableConfigurationMode;
	
	private ViewBase view;
	
	/**
	 * Configuration panel for MobilityLab. Lets the user choose the body sites and
	 * sensor IDs, the recording mode, the wireless channel and the button mode.
	 * @param view - The view to which this composite is being added.
	 * @param repackShellOnResize - repack the shell when the advanced group is shown or hidden
	 * @param forceLeftAndRight - force the left/right configuration
	 * @param includeMeasuresInformation - include measures information
	 */
	public MonitorSetupComposite(Composite parent, ViewBase view, boolean repackShellOnResize,
			boolean forceLeftAndRight, boolean includeMeasuresInformation) {
		super(parent, SWT.NONE);
	
		// equals is called on the returned value, so the "enable_remote" property must be
		// non-null; any text other than "true" gives false.
		remoteEnabled = PropertyManager.getInstance().getPropertyValue("enable_remote").equals("true") ? true : false;

		this.repackShellOnResize = repackShellOnResize;
		this.view = view;
		this.forceLeftAndRight = forceLeftAndRight;
		this.includeMeasuresInformation = includeMeasuresInformation;
		// Both calls must come before widget construction. The first clears the obsolete "_2"
		// include flags before refresh tests the configuration, and the second fills
		// recordingModes and availableConfigurationMode, which addConfigurePanel indexes.
		unsetUnusedBodySites();
		setAvailableRecordingModes();
		// Two columns hold body sites and IDs, and a third is added when measures information is
		// requested; span sizes both the validity label and the setup grid.
		int span = 2;
		if (includeMeasuresInformation) {
			span = 3;
		}

		setLayout(new GridLayout());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		setLayoutData(gridData);

		
		// Scrolls vertically only. mainComposite becomes its content, and because a
		// ScrolledComposite shows its content at the content's own size, that size is set
		// explicitly below.
		scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
		scrolledComposite.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrolledComposite.setLayoutData(gridData);
		
		mainComposite = new Composite(scrolledComposite, SWT.NONE);
		mainComposite.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		mainComposite.setLayoutData(gridData);
		
		Group setupGroup = new Group(mainComposite, SWT.SHADOW_ETCHED_IN);
		setupGroup.setLayout(new GridLayout());
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		setupGroup.setLayoutData(gridData);
		setupGroup.setText("Sensor Setup");
		setupGroup.setFont(fontRegistry.get("bold"));

		// refresh writes the reason the stored configuration is invalid here in red, or empty text
		// when the state is VALID or not one of the listed failures.
		validityLabel = new Label(setupGroup, SWT.NONE);
		validityLabel.setForeground(getShell().getDisplay().getSystemColor(
				SWT.COLOR_RED));
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData.horizontalSpan = span;
		validityLabel.setLayoutData(gridData);
		
		// Centred horizontally and not grabbing space, so the body-site grid keeps its natural
		// width inside the wider setup group.
		Composite setupComposite = new Composite(setupGroup, SWT.NONE);
		setupComposite.setLayout(new GridLayout(span, false));
		gridData = new GridData(GridData.CENTER, SWT.FILL, false, false);
		setupComposite.setLayoutData(gridData);
		
		// Adds the body-site checkboxes, ID fields and measures labels in matching rows.
		addInputComposite(setupComposite);
		advancedConfigButton = new Button(mainComposite, SWT.FLAT);
		advancedConfigButton.setText("Advanced");
		advancedConfigButton.setImage(ImageUtil.EXPAND);
		advancedConfigButton.setFont(FontUtil.getRegistry().get("bold"));
		
		// A single button toggles the advanced section: it builds the section when hidden and
		// disposes it when shown; customConfigViewable tracks which state applies.
		advancedConfigButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(customConfigViewable){
					removeAdvancedGroup();
				}else{
					addAdvancedGroup();
				}
			}
		});
		gridData = new GridData(GridData.CENTER, GridData.CENTER, true, false);
		advancedConfigButton.setLayoutData(gridData);
		// buttonGroup must exist before addAdvancedGroup can run, because the advanced group is
		// moved above it.
		addButtonGroup();
		// computeSize(-1, -1) uses SWT.DEFAULT for both hints, giving the natural size. The
		// content is sized before setContent so that the scrolled area has a defined size to show.
		Point preferredSize = mainComposite.computeSize(-1, -1);
		mainComposite.setSize(preferredSize);
		scrolledComposite.setContent(mainComposite);
		
		// Deferred to the event loop so that construction finishes first. The advanced section
		// opens by itself when any of the four custom sensors is enabled in the stored properties;
		// Boolean.valueOf treats a missing value as false.
		Display.getCurrent().asyncExec(new Runnable(){
			
			public void run() {
				if(Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("config_include_custom_1")) ||
						Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("config_include_custom_2")) ||
						Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("config_include_custom_3")) ||
						Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("config_include_custom_4")) ){
					addAdvancedGroup();
				}
				
			}
			
		});
	
		// Runs before the deferred advanced section is added, so the validity label and the button
		// states match the stored properties as soon as the panel appears.
		refresh();		
	}
	
	/**
	 * Each add call appends one checkbox to labelGroup, exactly three cells to the three-column
	 * entryGroup and one label to measuresGroup, so rows in the three groups line up by call
	 * order. A unilateral row is a heading or filler, the ID field, then a heading or filler; a
	 * bilateral row is the left field, a spacer and the right field.
	 */
	protected void addInputComposite(Composite setupGroup) {
		// Sensor Choice Composite
		Group labelGroup = new Group(setupGroup, SWT.SHADOW_ETCHED_IN);
		labelGroup.setLayout(new GridLayout(1, false)); // 1 column
		GridData gridData = new GridData(SWT.FILL, SWT.FILL,false, false);
		labelGroup.setLayoutData(gridData);
		labelGroup.setText("Body Site");
		labelGroup.setFont(fontRegistry.get("bold"));

		// Sensor ID Composite
		Group entryGroup = new Group(setupGroup, SWT.SHADOW_ETCHED_IN);
		entryGroup.setLayout(new GridLayout(3, true)); // 3 columns for input
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		entryGroup.setLayoutData(gridData);
		entryGroup.setText("Sensor IDs");
		entryGroup.setFont(fontRegistry.get("bold"));
		Group measuresGroup = new Group(setupGroup, SWT.SHADOW_ETCHED_IN);
		measuresGroup.setLayout(new GridLayout(1, false)); // 1 columns: to label measures.
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		measuresGroup.setLayoutData(gridData);

		measuresGroup.setFont(fontRegistry.get("bold"));
		measuresGroup.setText("Measures (Test)");	

		// Head is the only site called with includeLRLabels true, so the Left and Right texts sit
		// beside its ID field in the first row, above the left and right columns used by the
		// bilateral rows.
		addUnilateralMonitorGroup(labelGroup, entryGroup, measuresGroup,"Head",
				"config_head_id", "config_include_head", "", true);
		addUnilateralMonitorGroup(labelGroup, entryGroup, measuresGroup,"Trunk",
				"config_trunk_id", "config_include_trunk", "Turning (ITUG, ISAW, IWalk), Sit-to-Stand (ITUG), Turn-to-sit (ITUG)", false);
		addBilateralGroup(labelGroup, entryGroup, measuresGroup,"Upper Arms",
				"config_left_upper_arm_id", "config_right_upper_arm_id",
				"config_include_upper_arms", "");
		addBilateralGroup(labelGroup, entryGroup, measuresGroup,"Wrists",
				"config_left_arm_id", "config_right_arm_id",
				"config_include_arms", "Arm (ITUG, ISAW, IWalk)");
		addUnilateralMonitorGroup(labelGroup, entryGroup, measuresGroup, "Lumbar",
				"config_lumbar_id", "config_include_lumbar","Turning (ITUG, ISAW, IWalk), Sway (ISway, ISAW)", false);

		addBilateralGroup(labelGroup, entryGroup, measuresGroup,"Thighs",
				"config_left_thigh_id", "config_right_thigh_id",
				"config_include_thighs", "");
		addBilateralGroup(labelGroup, entryGroup,measuresGroup, "Shins",
				"config_left_leg_id", "config_right_leg_id",
				"config_include_legs", "Gait (ITUG, ISAW, IWalk)");
		addBilateralGroup(labelGroup, entryGroup, measuresGroup,"Feet",
				"config_left_foot_id", "config_right_foot_id",
				"config_include_feet", "GaitTrack (IWalk) (Experimental)");
	
	}
	
	/**
	 * Creates the advanced section in mainComposite. Its two-column grid holds the custom sensor
	 * group, which spans two rows, the recording options panel, and any video status composites
	 * that addConfigurePanel adds to it.
	 */
	private void addAdvancedGroup(){
		
		advancedGroup = new Group(mainComposite, SWT.SHADOW_ETCHED_IN);
		// A new child is placed last by default, which would put it below the apply buttons;
		// moveAbove places it between the Advanced button and the apply row.
		advancedGroup.moveAbove(buttonGroup);
		advancedGroup.setLayout(new GridLayout(2, false)); 

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		advancedGroup.setLayoutData(gridData);
		advancedGroup.setFont(fontRegistry.get("bold"));
		
		addCustomGroup();
		addConfigurePanel(advancedGroup);
		
		// The content size has changed, so the layout is repacked; with repackShellOnResize the
		// overload taking only mainComposite runs, otherwise the overload also given this
		// composite.
		if (repackShellOnResize) {
			DialogUtil.repackComposite(mainComposite);
		} else {
			DialogUtil.repackComposite(mainComposite, this);
		}
		// Set only after the group is fully built and repacked, so the Advanced button's next
		// click disposes it.
		customConfigViewable = true;		
		advancedConfigButton.setImage(ImageUtil.COLLAPSE);
	}	

	/**
	 * Disposes each child and then the group, which removes the custom group, the recording
	 * options and any video composites. Afterwards the wirelessChannelCombo, buttonModeCombo,
	 * recordModeCombo and video composite fields still refer to the disposed widgets until
	 * addAdvancedGroup rebuilds them.
	 */
	private void removeAdvancedGroup(){
		Control[] children = advancedGroup.getChildren();
		for (int i = 0; i < children.length; i++) {
			Control child = children[i];
			child.dispose();
		}
		advancedGroup.dispose();
		
		// Repacks with the same overload choice as addAdvancedGroup, so the panel shrinks back
		// after the section is removed.
		if (repackShellOnResize) {
			DialogUtil.repackComposite(mainComposite);
		} else {
			DialogUtil.repackComposite(mainComposite, this);
		}
		customConfigViewable = false;	
		advancedConfigButton.setImage(ImageUtil.EXPAND);
	}
		
	/**
	 * Builds the "Custom Sensor Setup" group inside advancedGroup and adds four custom sensor
	 * rows, each bound to its own numbered set of id, label and include properties.
	 */
	protected void addCustomGroup() {

		customGroup = new Group(advancedGroup, SWT.SHADOW_ETCHED_IN);
		customGroup.moveAbove(buttonGroup);
		customGroup.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		// Spans two rows of the two-column advanced grid, so it stands beside the recording
		// options panel and whatever follows it.
		gridData.verticalSpan = 2;
		customGroup.setLayoutData(gridData);
		customGroup.setText("Custom Sensor Setup");
		customGroup.setFont(fontRegistry.get("bold"));
		
		addCustomGroup("Custom #1", custom1IdInput, custom1LabelInput, "config_custom_1_id", "config_custom_1_label",
				"config_include_custom_1");
		addCustomGroup("Custom #2", custom2IdInput, custom2LabelInput, "config_custom_2_id", "config_custom_2_label",
				"config_include_custom_2");
		addCustomGroup("Custom #3", custom3IdInput, custom3LabelInput, "config_custom_3_id", "config_custom_3_label",
				"config_include_custom_3");
		addCustomGroup("Custom #4", custom4IdInput, custom4LabelInput, "config_custom_4_id", "config_custom_4_label",
				"config_include_custom_4");
	}
	
	/**
	 * Builds the apply row at the end of mainComposite. The re-apply button exists only on "V1"
	 * hardware, and the apply button is created for every hardware state.
	 */
	private void addButtonGroup(){
		buttonGroup = new Composite(mainComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		buttonGroup.setLayout(gridLayout);
		buttonGroup.setFont(fontRegistry.get("bold"));
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		buttonGroup.setLayoutData(gridData);

		if (Activator.getHardwareState().equals("V1")) {
			reApplyConfigureButton = new Button(buttonGroup, SWT.PUSH);
			reApplyConfigureButton.setText("Re-apply Last Configuration");
			reApplyConfigureButton.setFont(fontRegistry.get("bold"));
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			reApplyConfigureButton.setLayoutData(gridData);
			reApplyConfigureButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Re-applies only when the user-entered configuration passes
					// testUserSpecifiedConfiguration; otherwise the view is simply marked not
					// configured.
					ConfigurationUtil.ConfigurationState configurationState = ConfigurationUtil
							.testUserSpecifiedConfiguration(getParent().getShell(), forceLeftAndRight);
					if (configurationState == ConfigurationUtil.ConfigurationState.VALID) {
						ReturnStatus status = new ReturnStatus();
						com.zalrito.motionstudio.util.ConfigurationUtil
								.reapplyConfiguration(status);
						// If reapplyConfiguration reports failure, the handler returns without
						// changing the view or the button.
						if (!status.success()) {
							return;
						}

						boolean silent= false;
						
						// After a successful reapply, the configuration actually applied is tested
						// separately; that result, not the reapply status, decides the configured
						// flag.
						configurationState = ConfigurationUtil.testAppliedConfiguration(getParent().getShell(), silent, forceLeftAndRight);
						
						if (configurationState == ConfigurationUtil.ConfigurationState.VALID) {
							// On either outcome the view's initial view is reset after its
							// configured flag is set.
							view.setConfigured(true);
							view.resetInitialView();
							if (!reApplyConfigureButton.isDisposed()) {
								reApplyConfigureButton.setEnabled(true);
							}
						} else {
							view.setConfigured(false);
							view.resetInitialView();
							// A NO_AP result leaves the re-apply button's enabled state unchanged,
							// and any other failed state disables it.
							if (!reApplyConfigureButton.isDisposed() &&
									configurationState != ConfigurationUtil.ConfigurationState.NO_AP) {
								reApplyConfigureButton.setEnabled(false);
							}	
						}
					} else {
						view.setConfigured(false);
					}
				}
			});
		}

		configureButton = new Button(buttonGroup, SWT.PUSH);
		if (Activator.getHardwareState().equals("V1")) {
			configureButton.setText("Apply New Configuration");
		} else {
			configureButton.setText("Apply New Configuration");
		}
		configureButton.setFont(fontRegistry.get("bold"));
		
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Fixed height of 50 makes the apply button taller than its natural size in the row.
		gridData.heightHint = 50; // Needs more height
		configureButton.setLayoutData(gridData);
		// Order of steps: save both property stores, optional docking confirmation, access point
		// check when streaming, testUserSpecifiedConfiguration, testForCorrectDockedMonitors, then
		// configure. Leaving at the confirmation or the access point step does not change the
		// view's configured flag. Every later failure marks the view not configured and disables
		// the re-apply button when it exists.
		configureButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				MobilityLabPropertyManager.getInstance().saveProperties();
				PropertyManager.getInstance().saveProperties();
				ReturnStatus returnStatus = new ReturnStatus();

				// if preconfig info flag is enabled
	    		// show the message and verify user wants to continue
	    		if (UserOptionsPropertyManager.getInstance().isEnabled(
	    				UserOptionsPropertyManager.MOBILITY_LAB_PRECONFIGURATION_INFO)) {
					String messageString = "Before configuring, make sure that all of the " + 
					"sensors that you wish to use are docked.\n\n" +
					"Continue?";
				
					// The dialog receives the user option key together with the message, and the
					// question is shown only while that option is enabled.
					boolean confirmed = MessageDialogWithDetails.openConfirm(
							getParent().getShell(), "System Configuration",
							messageString, null, 
							UserOptionsPropertyManager.MOBILITY_LAB_PRECONFIGURATION_INFO);
					
					if (!confirmed) {
						returnStatus.setWarning("Configuration Cancelled");
						return;
					}
				}
				
				// The legacy modes are rewritten to "Synchronized Streaming" in the stored
				// property before any check. For example, a stored "Low Power Logging" becomes
				// "Synchronized Streaming" and so goes through the access point test, while
				// "Synchronized Logging" passes through unchanged and skips it.
				String currentModeString = PropertyManager.getInstance().getPropertyValue("recording_mode");
				if (currentModeString.equals("Rapid Synchronized Streaming") ||
					currentModeString.equals("Low Power Logging")) {
					currentModeString = "Synchronized Streaming";
					PropertyManager.getInstance().setPropertyValue("recording_mode", currentModeString);
				}
				if(currentModeString.equals("Synchronized Streaming")){
					// test for at least one attached AP
					ConfigurationUtil.ConfigurationState configurationState = ConfigurationUtil.testForAttachedAP(getParent().getShell(), false);
					if (configurationState != ConfigurationUtil.ConfigurationState.VALID) {
						returnStatus.setWarning("No access point found");
						return;
					}
				}
				returnStatus.clear();
				// Validation is repeated here even though refresh already gates the button, and
				// passing the shell makes this a different overload from the one refresh calls.
				ConfigurationUtil.ConfigurationState configurationState = ConfigurationUtil.testUserSpecifiedConfiguration(getParent().getShell(), forceLeftAndRight);
				if (configurationState == ConfigurationUtil.ConfigurationState.VALID) {
					// check that the docked monitors match the requested configuration
					configurationState = ConfigurationUtil.testForCorrectDockedMonitors(getParent().getShell(), forceLeftAndRight);
					if (configurationState == ConfigurationUtil.ConfigurationState.VALID) {
						ConfigurationUtil.configure(getParent().getShell(),
								returnStatus, forceLeftAndRight);
						
						// configure reports through returnStatus. Its success alone decides the
						// configured flag, and only on success is the initial view reset and
						// re-apply enabled.
						boolean configured = returnStatus.success();
						view.setConfigured(configured);
						if (configured) {
							view.resetInitialView();
							if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
								reApplyConfigureButton.setEnabled(true);
							}
						} else {
							if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
								reApplyConfigureButton.setEnabled(false);
							}
						}
					} else {
						view.setConfigured(false);
						if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
							reApplyConfigureButton.setEnabled(false);
						}
					}
				} else {
					view.setConfigured(false);
					if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
						reApplyConfigureButton.setEnabled(false);
					}
				}
			}
		});

	}

	/**
	 * Builds the "Recording Options" group in parent with a two-column grid of labels and controls
	 * for record mode, wireless channel, button mode and remote enable. It then restores the combo
	 * selections from stored properties and may add videography and GoPro status composites to
	 * parent, starting disabled when the resolved mode is "Synchronized Logging".
	 */
	protected void addConfigurePanel(Composite parent) {
		// Configuration Panel Composite
		Group configurePanel = new Group(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		configurePanel.setLayout(gridLayout);
		configurePanel.setFont(fontRegistry.get("bold"));
		configurePanel.setText("Recording Options");
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		configurePanel.setLayoutData(gridData);

		// Configuration Options Composite
		Composite configOptionsComposite = new Composite(configurePanel,
				SWT.NONE);
		configOptionsComposite.setFont(fontRegistry.get("bold"));
		gridData = new GridData();
		configOptionsComposite.setLayoutData(gridData);
		configOptionsComposite.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.BEGINNING, GridData.END, false, false);
		configOptionsComposite.setLayoutData(gridData);

		Label recordModeLabel = new Label(configOptionsComposite, SWT.NONE);
		recordModeLabel.setText("Record Mode");
		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		recordModeLabel.setLayoutData(gridData);
		recordModeLabel.setFont(fontRegistry.get("bold"));
		
		// With one mode there is nothing to choose, so a plain label shows its display name and no
		// record mode combo is created.
		if (recordingModes.length > 1) {
			recordModeCombo = new Combo(configOptionsComposite,SWT.DROP_DOWN | SWT.READ_ONLY);
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			recordModeCombo.setLayoutData(gridData);
			recordModeCombo.setItems(recordingModesForDisplay);
			recordModeCombo.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					// Stores the internal mode, not the display text, by indexing recordingModes
					// with the selection. For example, selecting index 1 in BOTH mode stores
					// "Synchronized Logging".
					PropertyManager.getInstance().setPropertyValue("recording_mode", 
							recordingModes[recordModeCombo.getSelectionIndex()]);
					if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
						reApplyConfigureButton.setEnabled(false);
					}
					view.setConfigured(false);		
					// The video composites are switched only when both modes are offered. Choosing
					// streaming enables them and resets their status text, and choosing logging
					// disables them with an explanatory status.
					if(availableConfigurationMode == AvailableConfigurationMode.BOTH){
						if(videographyVideoComposite != null) {
							if( recordingModes[recordModeCombo.getSelectionIndex()] == "Synchronized Streaming") {
								DialogUtil.toggleControl(videographyVideoComposite, true, true);
								videographyVideoComposite.setStatusText();
							} else {
								DialogUtil.toggleControl(videographyVideoComposite, false, true);
								if(videographyVideoComposite != null) {
									videographyVideoComposite.setStatusText("Disabled in logging mode");
								}
							}
						}
						if(goProVideoComposite != null) {
							if( recordingModes[recordModeCombo.getSelectionIndex()] == "Synchronized Streaming") {
								DialogUtil.toggleControl(goProVideoComposite, true, true);
								goProVideoComposite.setStatusText();
							} else {
								DialogUtil.toggleControl(goProVideoComposite, false, true);
								if(goProVideoComposite != null) {
									goProVideoComposite.setStatusText("Disabled in logging mode");
								}
							}
						}
					}
				}
			});
		} else {
			Label recordingMode = new Label(configOptionsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			recordingMode.setLayoutData(gridData);
			recordingMode.setText(recordingModesForDisplay[0]);
		}

		// Wireless Channel
		wirelessChannelLabel = new Label(configOptionsComposite, SWT.NONE);
		wirelessChannelLabel.setText("Wireless Channel");
		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		wirelessChannelLabel.setLayoutData(gridData);
		wirelessChannelLabel.setFont(fontRegistry.get("bold"));

		wirelessChannelCombo = new Combo(configOptionsComposite, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		wirelessChannelCombo.setLayoutData(gridData);
		// "V2" hardware gets its own channel list. The visible item count equals the list length,
		// so the drop-down shows every channel without scrolling.
		if (Activator.getHardwareState().equals("V2")) {
			wirelessChannelCombo.setItems(PropertyManager.V2_WIRELESS_CHANNEL_OPTONS);
			wirelessChannelCombo.setVisibleItemCount(PropertyManager.V2_WIRELESS_CHANNEL_OPTONS.length);
		} else {
			wirelessChannelCombo.setItems(PropertyManager.WIRELESS_CHANNEL_OPTONS);
			wirelessChannelCombo.setVisibleItemCount(PropertyManager.WIRELESS_CHANNEL_OPTONS.length);
		}
		// Integer.parseInt requires "wireless_channel_index" to hold a decimal integer, otherwise
		// it throws; a parsed index outside the item list is ignored by Combo.select, leaving no
		// selection.
		wirelessChannelCombo.select(Integer.parseInt(PropertyManager.getInstance().getPropertyValue("wireless_channel_index")));
		
		// Added after the initial select, and it stores the selection index rather than the text,
		// matching how the value is read back above.
		wirelessChannelCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				PropertyManager.getInstance().setPropertyValue("wireless_channel_index",
						String.valueOf(wirelessChannelCombo.getSelectionIndex()));
				if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
					reApplyConfigureButton.setEnabled(false);
				}
				updateConfigurationStatus(false);
			}
		});

		// Button Mode
		Label buttonModeLabel = new Label(configOptionsComposite, SWT.NONE);
		buttonModeLabel.setText("Button Mode");
		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		buttonModeLabel.setLayoutData(gridData);
		buttonModeLabel.setFont(fontRegistry.get("bold"));

		buttonModeCombo = new Combo(configOptionsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		buttonModeCombo.setItems(PropertyManager.BUTTON_MODES);
		buttonModeCombo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		buttonModeCombo.setToolTipText("Specifies the sensor's behavior when the external button is pressed");

		// Stores the combo text itself, unlike the channel combo which stores an index; the text
		// is matched back to a position with PropertyManager.findIndex when the panel is built.
		buttonModeCombo.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				PropertyManager.getInstance().setPropertyValue("button_mode", 
						buttonModeCombo.getText());
				if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
					reApplyConfigureButton.setEnabled(false);
				}
				updateConfigurationStatus(false);
			}
		});

		// Everything below runs only when the mode is not LOGGING, including the remote checkbox,
		// the restoring of the record and button modes, and the video composites.
		if(availableConfigurationMode != AvailableConfigurationMode.LOGGING) {
			// Enable Remote
			Label enableRemoteLabel = new Label(configOptionsComposite, SWT.NONE);
			enableRemoteLabel.setText("Enable Remote");
			gridData = new GridData(GridData.END, GridData.CENTER, false, false);
			enableRemoteLabel.setLayoutData(gridData);
			enableRemoteLabel.setFont(fontRegistry.get("bold"));

			// Toggling writes the property, updates remoteEnabled and informs the view; unlike the
			// other inputs it does not clear the configured flag or call refresh.
			final Button enableRemoteCheckBox = new Button(configOptionsComposite, SWT.CHECK);
			if (remoteEnabled) {
				enableRemoteCheckBox.setSelection(true);
			} else {
				enableRemoteCheckBox.setSelection(false);
			}
			
			gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, true);
			enableRemoteCheckBox.setLayoutData(gridData);
			enableRemoteCheckBox.setFont(fontRegistry.get("bold"));
			enableRemoteCheckBox.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {	
					if (enableRemoteCheckBox.getSelection()) {
	            		PropertyManager.getInstance().setPropertyValue("enable_remote", "true");
	            		remoteEnabled = true;
						view.enableRemote(true);
	            	} else {
	            		PropertyManager.getInstance().setPropertyValue("enable_remote", "false");
	            		remoteEnabled = false;
						view.enableRemote(false);
	            	}
				}
			});
			
			// Set defaults for recording mode and button mode from last configuration if it exists.
			
			// Initialize record mode to the first entry if there is more than one valid selection
			if (recordingModes.length > 1) {
				// Index 0 is selected first, then the first recordingModes entry equal to the
				// stored mode, if any. The property is rewritten from the selection, so an unknown
				// stored value such as "Low Power Logging" is replaced by recordingModes[0].
				recordModeCombo.select(0); // index 0 is never null
				String lastRecordMode = PropertyManager.getInstance().getPropertyValue("recording_mode");
				int iRecordMode = 0;
				for(String recordMode: recordingModes){
					if(recordMode.equals(lastRecordMode)){
						 recordModeCombo.select(iRecordMode);
						break;
					}
					iRecordMode++;		
				}
				
				PropertyManager.getInstance().setPropertyValue("recording_mode", 
						recordingModes[recordModeCombo.getSelectionIndex()]);
			}
			
			// The first entry stays selected unless findIndex returns a position from 0 to
			// BUTTON_MODES.length - 1.
			buttonModeCombo.select(0); // index 0 is NEVER Null.
			try {
				String lastButtonMode = PropertyManager.getInstance().getPropertyValue("button_mode");
				int lastButtonModeIndex = PropertyManager.findIndex(PropertyManager.BUTTON_MODES, lastButtonMode);
				
				if (lastButtonModeIndex >= 0 &&
						lastButtonModeIndex < PropertyManager.BUTTON_MODES.length) {
					buttonModeCombo.select(lastButtonModeIndex);
				}
			} catch (NumberFormatException e1) {
			}
			

			// End set defaults
			
			String recordingMode = "";
			
			// Resolves the mode that decides the initial state of the video composites: the single
			// available mode, or the one just restored into the combo.
			if (recordingModes.length == 1) {
				recordingMode = recordingModes[0];
			} else {
				recordingMode = recordingModes[recordModeCombo.getSelectionIndex()];
			}
			
			// Each status composite is created only when its user option is enabled; when the
			// resolved mode is "Synchronized Logging" it is disabled at once.
			if(availableConfigurationMode != AvailableConfigurationMode.LOGGING &&
					UserOptionsPropertyManager.getInstance().isEnabled(UserOptionsPropertyManager.ENABLE_VIDEOGRAPHY)) {
				videographyVideoComposite = new VideographyStatusComposite(parent);
				gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
				videographyVideoComposite.setLayoutData(gridData);
				if(recordingMode.equals("Synchronized Logging")) {
					DialogUtil.toggleControl(videographyVideoComposite, false, true);
					// The status text is set in a later event loop pass through asyncExec rather
					// than during construction.
					Display.getCurrent().asyncExec(new Runnable(){
						@Override
						public void run() {
							videographyVideoComposite.setStatusText("Disabled in logging mode");
						}
					});
					
				}
			}
			if(availableConfigurationMode != AvailableConfigurationMode.LOGGING &&
					UserOptionsPropertyManager.getInstance().isEnabled(UserOptionsPropertyManager.ENABLE_GOPRO)) {
				goProVideoComposite = new GoProStatusComposite(parent);
				gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
				goProVideoComposite.setLayoutData(gridData);
				if(recordingMode.equals("Synchronized Logging")) {
					DialogUtil.toggleControl(goProVideoComposite, false, true);
					Display.getCurrent().asyncExec(new Runnable(){
						@Override
						public void run() {
							goProVideoComposite.setStatusText("Disabled in logging mode");
						}
					});
				}
			}
		}
	}

	/**
	 * A reduced recording options panel containing only the wireless channel combo, built and
	 * wired exactly as in addConfigurePanel; it assigns the same wirelessChannelLabel and
	 * wirelessChannelCombo fields.
	 */
	protected void addMinimalConfigurePanel(Composite parent) {
		// Configuration Panel Composite
		Group configurePanel = new Group(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		configurePanel.setLayout(gridLayout);
		configurePanel.setFont(fontRegistry.get("bold"));
		configurePanel.setText("Recording Options");
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		configurePanel.setLayoutData(gridData);

		// Configuration Options Composite
		Composite configOptionsComposite = new Composite(configurePanel,
				SWT.NONE);
		configOptionsComposite.setFont(fontRegistry.get("bold"));
		gridData = new GridData();
		configOptionsComposite.setLayoutData(gridData);
		configOptionsComposite.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.BEGINNING, GridData.END, false, false);
		configOptionsComposite.setLayoutData(gridData);
		
		wirelessChannelLabel = new Label(configOptionsComposite, SWT.NONE);
		wirelessChannelLabel.setText("Wireless Channel");
		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		wirelessChannelLabel.setLayoutData(gridData);
		wirelessChannelLabel.setFont(fontRegistry.get("bold"));

		wirelessChannelCombo = new Combo(configOptionsComposite, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		wirelessChannelCombo.setLayoutData(gridData);
		if (Activator.getHardwareState().equals("V2")) {
			wirelessChannelCombo.setItems(PropertyManager.V2_WIRELESS_CHANNEL_OPTONS);
			wirelessChannelCombo.setVisibleItemCount(PropertyManager.V2_WIRELESS_CHANNEL_OPTONS.length);
		} else {
			wirelessChannelCombo.setItems(PropertyManager.WIRELESS_CHANNEL_OPTONS);
			wirelessChannelCombo.setVisibleItemCount(PropertyManager.WIRELESS_CHANNEL_OPTONS.length);
		}
		// Same precondition as in addConfigurePanel: the stored channel index must parse as an
		// integer.
		wirelessChannelCombo.select(Integer.parseInt(PropertyManager.getInstance().getPropertyValue("wireless_channel_index")));
		
		wirelessChannelCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				PropertyManager.getInstance().setPropertyValue("wireless_channel_index",
						String.valueOf(wirelessChannelCombo.getSelectionIndex()));
				if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
					reApplyConfigureButton.setEnabled(false);
				}
				updateConfigurationStatus(false);
			}
		});

	}
	
	// State change: update view accordingly
	private void refresh() {

		// Validity status
		ConfigurationUtil.ConfigurationState validityState = ConfigurationUtil
				.testUserSpecifiedConfiguration(forceLeftAndRight);
		// The configuration is tested without a shell, and each known failure state is mapped to a
		// message. Every ID and checkbox edit calls refresh, so the label follows each keystroke.
		if (validityState.equals(ConfigurationUtil.ConfigurationState.MISSING_ID)) {
			validityLabel.setText("You must specify an ID for all enabled sensor locations");
		} else if (validityState.equals(ConfigurationUtil.ConfigurationState.DUPLICATE_ID)) {
			validityLabel.setText("You cannot assign the same sensor to multiple body locations");
		} else if (validityState.equals(ConfigurationUtil.ConfigurationState.DUPLICATE_LABEL)) {
			validityLabel
					.setText("You cannot assign the same sensor label to multiple body locations");
		} else if (validityState.equals(ConfigurationUtil.ConfigurationState.BAD_LABEL)) {
			validityLabel.setText("You cannot use a reserved label as a custom label");
		} else if (validityState.equals(ConfigurationUtil.ConfigurationState.NONE_ENABLED)) {
			validityLabel.setText("You must specify at least one sensor to configure");
		} else {
			validityLabel.setText("");
		}


		// Buttons enable/disable
		if(validityState.equals(ConfigurationUtil.ConfigurationState.VALID)) {
			// On "V1" hardware with a valid configuration, re-apply is enabled only when the file
			// named by "context_dump_file" exists and the stored mode is "Synchronized Streaming".
			// For example, a valid setup in "Synchronized Logging" leaves it disabled.
			if (Activator.getHardwareState().equals("V1")) {			
				File dumpFile = new File(PropertyManager.getInstance().getPropertyValue("context_dump_file"));
				if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
					if (dumpFile.exists() && PropertyManager.getInstance().getPropertyValue("recording_mode").equals("Synchronized Streaming")) {
						reApplyConfigureButton.setEnabled(true);
					} else {
						reApplyConfigureButton.setEnabled(false);
					}
				}
			}
			// The apply button depends on validity alone, whatever the hardware state.
			configureButton.setEnabled(true);
		} else {
			// An invalid configuration disables both buttons.
			if (Activator.getHardwareState().equals("V1")) {
				if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
					reApplyConfigureButton.setEnabled(false);
				}
			}
			configureButton.setEnabled(false);
		}
	}
	
	
	/**
	 * With the logging-mode user option, two modes are offered and the mode is BOTH. Without it,
	 * only streaming is offered and the stored "recording_mode" is forced to "Synchronized
	 * Streaming", so a leftover logging value cannot stay in effect.
	 */
	private void setAvailableRecordingModes(){
			if(UserOptionsPropertyManager.getInstance().isEnabled(
					UserOptionsPropertyManager.MOBILITY_LAB_ENABLE_LOGGING_MODE)) {
				availableConfigurationMode = AvailableConfigurationMode.BOTH;
				recordingModes = new String[]{"Synchronized Streaming", "Synchronized Logging"};	
				recordingModesForDisplay = new String[]{"Wireless Streaming", "Sychronized Logging"};

			} else {
				availableConfigurationMode = AvailableConfigurationMode.STREAMING;
				recordingModes = new String[]{"Synchronized Streaming"};	
				recordingModesForDisplay = new String[]{"Wireless Streaming"};
				PropertyManager.getInstance().setPropertyValue(
						"recording_mode", "Synchronized Streaming");
				
			}
	
	}
	
	// Attachments:
	// This is for a single sided system: i.e. Head or Trunk
	protected void addUnilateralMonitorGroup(Composite labelComposite,
			Composite entryComposite, String label, String idProperty,
			String selectionProperty, boolean includeLRLabels) {
		// Delegates with a null measures composite and null text, so no measures label is added
		// for the row.
		addUnilateralMonitorGroup(labelComposite, entryComposite, null, label, idProperty, selectionProperty, null, includeLRLabels) ;
	}
	
	// This is for a single sided system: i.e. Head or Trunk
	protected void addUnilateralMonitorGroup(Composite labelComposite,Composite entryComposite,
			Composite measuresComposite, String label,
			String idProperty, String selectionProperty, String measuresInfo, boolean includeLRLabels )  {
		// Adds one row for a single-sensor site: a checkbox in labelComposite, three cells in
		// entryComposite and, when measuresComposite is given, one measures label. The checkbox
		// and the ID field start from the stored properties, and the field is toggled with the
		// checkbox through DialogUtil.toggleControl.
		final Button selectionCheckbox = new Button(labelComposite, SWT.CHECK);
		selectionCheckbox.setToolTipText(bodySiteToolTip);
		selectionCheckbox.setText(label);
		selectionCheckbox.setFont(fontRegistry.get("bold"));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.horizontalIndent = 0;
		selectionCheckbox.setLayoutData(gridData);
		
		if(includeLRLabels) {
			Label leftLabel = new Label(entryComposite, SWT.NONE);
			gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
			leftLabel.setLayoutData(gridData);
			leftLabel.setText("Left");
			leftLabel.setFont(fontRegistry.get("bold"));
		} else {
			// An empty label fills the cell so the three-column grid stays aligned when no Left
			// heading is shown.
			new Label(entryComposite, SWT.NONE);
		}
		
		final Text inputText = new Text(entryComposite, SWT.BORDER);
		inputText.setFont(fontRegistry.get("normal"));
		inputText.setToolTipText(inputToolTip);
		// The stored ID is loaded before the Verify and Modify listeners are added, so loading it
		// neither runs validation nor writes the property back.
		inputText.setText(MobilityLabPropertyManager.getInstance()
				.getPropertyValue(idProperty));
		inputText.addListener(SWT.Verify, new Listener(){
			@Override
			public void handleEvent(Event event) {
				// Verify fires before an edit is applied; validIntegerRange receives the event
				// with the bounds 1 and maxMonitorId (99999).
				ValidateUtil.validIntegerRange(event, 1, maxMonitorId);
			}
		});
		inputText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				// Each change writes the ID to the property at once, then refresh re-tests the
				// configuration, re-apply is disabled on "V1", and the view is marked not
				// configured.
				MobilityLabPropertyManager.getInstance().setPropertyValue(
						idProperty, inputText.getText());
				// Update configuration status 
				refresh();
				if (Activator.getHardwareState().equals("V1")) {
					if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
						reApplyConfigureButton.setEnabled(false);
					}
				}
				updateConfigurationStatus(false);				
			}
		});
		gridData = new GridData();
		gridData.widthHint = 50;
		inputText.setLayoutData(gridData);
		
		if(includeLRLabels) {
			Label rightLabel = new Label(entryComposite, SWT.NONE);
			gridData = new GridData(GridData.END, SWT.BEGINNING, false, false);
			rightLabel.setLayoutData(gridData);
			rightLabel.setText("Right");
			rightLabel.setFont(fontRegistry.get("bold"));
		} else {
			// Filler cell matching the Right heading position, keeping exactly three cells per
			// row.
			new Label(entryComposite, SWT.NONE);
		}

		// Boolean.valueOf gives false for a missing or non-"true" value, so such a site starts
		// unchecked with its field toggled off.
		boolean selected = Boolean.valueOf(MobilityLabPropertyManager
				.getInstance().getPropertyValue(selectionProperty));
		selectionCheckbox.setSelection(selected);
		
		if(measuresComposite != null) {
			Label measures = new Label(measuresComposite, SWT.NONE); 
			measures.setText(measuresInfo);
			measures.setFont(fontRegistry.get("bold"));
			gridData = new GridData(SWT.FILL, GridData.CENTER, false, true);
			measures.setLayoutData(gridData);
		}
		
		DialogUtil.toggleControl(inputText, selected, true);

		// A change writes "true" or "false" to the include property, toggles the ID field to
		// match, calls refresh, and then disables re-apply and clears the configured flag just as
		// an ID edit does.
		selectionCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button)e.widget).getSelection()) {
					DialogUtil.toggleControl(inputText, true, true);
					MobilityLabPropertyManager.getInstance().setPropertyValue(
							selectionProperty, "true");
					// Update configuration status 
					refresh();
				} else {
					DialogUtil.toggleControl(inputText, false, true);
					MobilityLabPropertyManager.getInstance().setPropertyValue(
							selectionProperty, "false");
					// Update configuration status 
					refresh();

				}
				if (Activator.getHardwareState().equals("V1")) {
					if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
						reApplyConfigureButton.setEnabled(false);
					}
				}
				updateConfigurationStatus(false);
			}
		});
	}

	// This is for a dual sided system: i.e. Upper Arms
	protected void addBilateralGroup(Composite labelComposite, Composite entryComposite,
			String label, String leftIdProperty, String rightIdProperty,
			String selectionProperty) {
		// Delegates with a null measures composite and null text, so no measures label is added
		// for the row.
		addBilateralGroup(labelComposite, entryComposite, null, label, leftIdProperty, rightIdProperty, selectionProperty, null);
	}
	
	// This is for a dual sided system: i.e. Upper Arms
	protected void addBilateralGroup(Composite labelComposite, Composite entryComposite,
			Composite measuresComposite, String label, String leftIdProperty, String rightIdProperty,
			String selectionProperty, String measuresInfo)  {
		// Adds a two-sensor row: left ID field, spacer and right ID field, sharing one checkbox
		// and one include property, so both sides are always enabled or disabled together.
		final Button selectionCheckbox = new Button(labelComposite, SWT.CHECK);
		selectionCheckbox.setToolTipText(bodySiteToolTip);
		selectionCheckbox.setText(label);
		selectionCheckbox.setFont(fontRegistry.get("bold"));
		GridData gridData = new GridData(SWT.FILL, GridData.CENTER, false, true);
		gridData.horizontalIndent = 0;
		selectionCheckbox.setLayoutData(gridData);
		
		final Text leftInputText = new Text(entryComposite, SWT.BORDER);
		leftInputText.setToolTipText(inputToolTip);
		leftInputText.setFont(fontRegistry.get("normal"));
		leftInputText.setText(MobilityLabPropertyManager.getInstance()
				.getPropertyValue(leftIdProperty));
		// Both ID fields use the same 1 to maxMonitorId range as the unilateral field.
		leftInputText.addListener(SWT.Verify, new Listener(){
			public void handleEvent(Event event) {
				ValidateUtil.validIntegerRange(event, 1,maxMonitorId);
			}
		});
		leftInputText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				MobilityLabPropertyManager.getInstance().setPropertyValue(
						leftIdProperty, leftInputText.getText());
				// Update configuration status 
				refresh();
				if (Activator.getHardwareState().equals("V1")) {
					reApplyConfigureButton.setEnabled(false);
				}
				updateConfigurationStatus(false);			
			}
		});
		gridData = new GridData();
		gridData.widthHint = 50;
		leftInputText.setLayoutData(gridData);

		// The spacer sits in the middle column, under the gap between the Left and Right headings
		// of the head row.
		new Label(entryComposite, SWT.NONE); // For spacing
		
		final Text rightInputText = new Text(entryComposite, SWT.BORDER);
		rightInputText.setToolTipText(inputToolTip);
		rightInputText.setFont(fontRegistry.get("normal"));
		rightInputText.setText(MobilityLabPropertyManager.getInstance()
				.getPropertyValue(rightIdProperty));
		rightInputText.addListener(SWT.Verify, new Listener(){
			public void handleEvent(Event event) {
				ValidateUtil.validIntegerRange(event, 1,maxMonitorId);
			}
		});
		// Writes only the right-side property; the left field's listener writes the left one, and
		// both then call refresh.
		rightInputText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				MobilityLabPropertyManager.getInstance().setPropertyValue(
						rightIdProperty, rightInputText.getText());
				// Update configuration status 
				refresh();
				if (Activator.getHardwareState().equals("V1")) {
					if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
						reApplyConfigureButton.setEnabled(false);
					}
				}
				updateConfigurationStatus(false);				
			}
		});
		gridData = new GridData();
		gridData.widthHint = 50;
		rightInputText.setLayoutData(gridData);
		
		if(measuresComposite != null) {
			Label measures = new Label(measuresComposite, SWT.NONE); 
			measures.setText(measuresInfo);
			measures.setFont(fontRegistry.get("bold"));
			gridData = new GridData(SWT.FILL, GridData.CENTER, false, true);
			measures.setLayoutData(gridData);
		}

		// Both fields start toggled to the stored include flag before the checkbox listener is
		// attached.
		boolean selected = Boolean.valueOf(MobilityLabPropertyManager
				.getInstance().getPropertyValue(selectionProperty));
		selectionCheckbox.setSelection(selected);
		DialogUtil.toggleControl(leftInputText, selected, true);
		DialogUtil.toggleControl(rightInputText, selected, true);

		selectionCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button)e.widget).getSelection()) {
					DialogUtil.toggleControl(leftInputText, true, true);
					DialogUtil.toggleControl(rightInputText, true, true);
					MobilityLabPropertyManager.getInstance().setPropertyValue(
							selectionProperty, "true");
					// Update configuration status 
					refresh();
				} else {
					DialogUtil.toggleControl(leftInputText, false, true);
					DialogUtil.toggleControl(rightInputText, false, true);
					MobilityLabPropertyManager.getInstance().setPropertyValue(
							selectionProperty, "false");
					// Update configuration status 
					refresh();
				}
				if (Activator.getHardwareState().equals("V1")) {
					if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
						reApplyConfigureButton.setEnabled(false);
					}
				}
				updateConfigurationStatus(false);
			}
		});

	}

	/**
	 * Adds one custom sensor: a checkbox and a four-column subgroup containing an ID field and a
	 * free-text label field, each written straight to its property. The whole subgroup is toggled
	 * with the checkbox.
	 */
	private void addCustomGroup(String label, Text inputIdText, Text inputLabelText, final String idProperty,
			final String labelProperty, final String selectionProperty) {
		final Button customCheckbox = new Button(customGroup, SWT.CHECK);
		customCheckbox.setToolTipText(bodySiteToolTip);
		customCheckbox.setText(label);
		customCheckbox.setFont(fontRegistry.get("bold"));
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.horizontalIndent = 0;
		customCheckbox.setLayoutData(gridData);
		Group customSubgroup = new Group(customGroup, SWT.SHADOW_ETCHED_IN);
		customSubgroup.setLayout(new GridLayout(4, false));
		gridData = new GridData();
		customSubgroup.setLayoutData(gridData);
		Label customIdLabel = new Label(customSubgroup, SWT.NONE);
		customIdLabel.setText("ID");
		customIdLabel.setFont(fontRegistry.get("bold"));
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		customIdLabel.setLayoutData(gridData);

		inputIdText = new Text(customSubgroup, SWT.BORDER);
		// inputIdText is reassigned above, so it is not effectively final, and the anonymous
		// listener needs this final copy.
		final Text finalInputIdText = inputIdText;
		
		inputIdText.setToolTipText(inputToolTip);
		inputIdText.setFont(fontRegistry.get("normal"));
		inputIdText.setText(MobilityLabPropertyManager.getInstance()
				.getPropertyValue(idProperty));
		// The custom ID uses the same 1 to maxMonitorId range as the body-site fields.
		inputIdText.addListener(SWT.Verify, new Listener(){
			@Override
			public void handleEvent(Event event) {
				ValidateUtil.validIntegerRange(event, 1, maxMonitorId);
			}
		});
		inputIdText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				MobilityLabPropertyManager.getInstance().setPropertyValue(
						idProperty, finalInputIdText.getText());
				// Update configuration status 
				refresh();
				if (Activator.getHardwareState().equals("V1")) {
					reApplyConfigureButton.setEnabled(false);
				}
				updateConfigurationStatus(false);
			}
		});
		gridData = new GridData();
		gridData.widthHint = 50;
		inputIdText.setLayoutData(gridData);
		Label customLabel = new Label(customSubgroup, SWT.NONE);
		customLabel.setText("Label");
		customLabel.setFont(fontRegistry.get("bold"));
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		customLabel.setLayoutData(gridData);
		inputLabelText = new Text(customSubgroup, SWT.BORDER);
		// Final copy for the same reason as the ID field: the parameter is reassigned.
		final Text finalInputLabelText = inputLabelText;
		
		inputLabelText.setToolTipText(inputToolTip);
		inputLabelText.setFont(fontRegistry.get("normal"));
		inputLabelText.setText(MobilityLabPropertyManager.getInstance()
				.getPropertyValue(labelProperty));
		inputLabelText.addListener(SWT.Verify, new Listener(){
			@Override
			public void handleEvent(Event event) {
				// The label field is checked with validFileNameString and the value 15, unlike the
				// numeric ID fields.
				ValidateUtil.validFileNameString(event, 15);
			}
		});
		inputLabelText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				MobilityLabPropertyManager.getInstance().setPropertyValue(
						labelProperty, finalInputLabelText.getText());
				// Update configuration status 
				refresh();
				if (Activator.getHardwareState().equals("V1")) {
					reApplyConfigureButton.setEnabled(false);
				}
				updateConfigurationStatus(false);
			}

		});
		gridData = new GridData();
		gridData.widthHint = 80; // More space for the label.
		inputLabelText.setLayoutData(gridData);

		// The subgroup starts toggled to the stored include flag, and a missing value counts as
		// false.
		boolean selected = Boolean.valueOf(MobilityLabPropertyManager
				.getInstance().getPropertyValue(selectionProperty));
		customCheckbox.setSelection(selected);
		DialogUtil.toggleControl(customSubgroup, selected, true);
		// The checkbox writes the include flag and toggles the ID and label fields as one unit,
		// then refreshes, disables re-apply on "V1" and clears the configured flag.
		customCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (((Button)e.widget).getSelection()) {
					DialogUtil.toggleControl(customSubgroup, true, true);
					MobilityLabPropertyManager.getInstance().setPropertyValue(
							selectionProperty, "true");
					// Update configuration status 
					refresh();
				} else {
					DialogUtil.toggleControl(customSubgroup, false, true);
					MobilityLabPropertyManager.getInstance().setPropertyValue(
							selectionProperty, "false");
					// Update configuration status 
					refresh();
				}
				if (Activator.getHardwareState().equals("V1")) {
					if(reApplyConfigureButton != null && !reApplyConfigureButton.isDisposed()) {
						reApplyConfigureButton.setEnabled(false);
					}
				}
				updateConfigurationStatus(false);
			}
		});
	}

	
	
	/*
	 * Set body sites which are no longer used to false. This gets rid of old
	 * settings which are now 'illegal'
	 */
	protected void unsetUnusedBodySites() {
		// Writes "false" to eight "_2" include flags, one per body-site group built in
		// addInputComposite, each time the panel is constructed.
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"config_include_head_2", "false");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"config_include_trunk_2", "false");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"config_include_upper_arms_2", "false");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"config_include_arms_2", "false");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"config_include_lumbar_2", "false");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"config_include_thighs_2", "false");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"config_include_legs_2", "false");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"config_include_feet_2", "false");
	}

	
	/*
	 * Marks the view as not configured after a configuration setting changes.
	 */
	private void updateConfigurationStatus(boolean status) {
		// The status argument is not read; each call marks the view not configured.
		view.setConfigured(false);
	}

}
