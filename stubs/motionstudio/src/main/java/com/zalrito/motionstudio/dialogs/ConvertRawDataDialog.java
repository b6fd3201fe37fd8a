// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.dialogs;

import com.zalrito.common.jvm.util.ApdmFile;
import com.zalrito.motionstudio.models.ApdmFileUtil;
import com.zalrito.motionstudio.models.FileConversion;
import com.zalrito.motionstudio.util.ApdmFileImportUtil;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the dialogs that convert data logged on sensors into recording
 * files. It lists the logged recordings of the docked sensors (the user
 * ticks the ones to convert), shows the time span they share (or all of it,
 * "use all data"), keeps a queue of selections (enqueue / dequeue) and
 * converts the queue, or the current selection, into files in a folder.
 * Subclasses add their own panels, buttons and file names; with a queue
 * (enableQueue), only queued selections are converted.
 */
public abstract class ConvertRawDataDialog extends TitleAreaDialog {
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected Text message;

	protected Button enqueueButton;

	protected Button dequeueButton;

	protected Button convertButton;

	protected Button allowNonOverlapingCheckBox;

	protected Button useAllDataCheckbox;

	protected Text startTime;

	protected Text endTime;

	protected boolean includeMonitorId = true;

	protected boolean includeMonitorLabel = true;

	/**
	 * How the date goes into generated file names (0 none, 1 date, 2 date and
	 * time).
	 */
	protected int addDateSelection;

	/**
	 * The logged recordings the user ticked.
	 */
	protected List<ApdmFile> checkedFiles = new ArrayList<>();

	private final List<ApdmFile> availableFiles = new ArrayList<>();

	private final List<FileConversion> enqueuedConversions = new ArrayList<>();

	private Table filesTable;

	private org.eclipse.swt.widgets.List queueList;

	public ConvertRawDataDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Converts the queued conversions (or, where there is no queue, the
	 * current selection) into files in savePath, and notes on the sensors'
	 * drives that their recordings were imported: the finished conversions,
	 * each with the full path of its file; null if there was nothing to
	 * convert; an empty list if converting failed.
	 */
	protected List<FileConversion> convertData(String savePath) {
		List<FileConversion> conversions = new ArrayList<>(enqueuedConversions);
		if (conversions.isEmpty() && !enableQueue() && !checkedFiles.isEmpty()) {
			FileConversion current = new FileConversion();
			fillConversion(current);
			conversions.add(current);
		}
		if (conversions.isEmpty()) {
			return null;
		}
		List<FileConversion> done = new ArrayList<>();
		try {
			for (FileConversion conversion : conversions) {
				File target = new File(savePath, new File(conversion.getConvertedFilePath()).getName());
				ApdmFileImportUtil.convert(conversion.getSourceFiles(), conversion.getStartDate(),
						conversion.getEndDate(), target);
				conversion.setConvertedFilePath(target.getAbsolutePath());
				for (ApdmFile source : conversion.getSourceFiles()) {
					ApdmFileImportUtil.markImported(source);
				}
				done.add(conversion);
			}
		} catch (IOException e) {
			LoggingUtil.logError("Could not convert logged data", e);
			return new ArrayList<>();
		}
		return done;
	}

	/**
	 * Removes the last queued conversion.
	 */
	protected void dequeueFileConversion() {
		if (!enqueuedConversions.isEmpty()) {
			enqueuedConversions.remove(enqueuedConversions.size() - 1);
		}
		refreshQueue();
		updateState();
	}

	/**
	 * Queues the conversion of the current selection: its time span and the
	 * name of the file to write.
	 */
	protected void enqueueFileConversion(FileConversion fileConversion) {
		fillConversion(fileConversion);
		enqueuedConversions.add(fileConversion);
		refreshQueue();
		updateState();
	}

	private void fillConversion(FileConversion fileConversion) {
		fileConversion.setStartDate(selectionStart());
		fileConversion.setEndDate(selectionEnd());
		fileConversion.setSourceFiles(checkedFiles);
		String fileName = generateFileName(fileConversion, "", addDateSelection);
		fileConversion.setConvertedFilePath(fileName == null ? ""
				: fileName.endsWith(".h5") ? fileName : fileName + ".h5");
	}

	public abstract String generateFileName(FileConversion fileConversion, String fileNameBase, int addDate);

	public List<FileConversion> getEnqueuedConversions() {
		return enqueuedConversions;
	}

	/**
	 * The message area (subclasses lay it out themselves).
	 */
	protected void addMessagePanel(Composite parent) {
		message = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		message.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	protected void addQueuePanel(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Conversion queue");
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		queueList = new org.eclipse.swt.widgets.List(group, SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 150;
		queueList.setLayoutData(data);
		group.setEnabled(enableQueue());
	}

	protected void addSelectionPanel(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Logged recordings on docked sensors");
		group.setLayout(new GridLayout(1, false));
		GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupData.horizontalSpan = 2;
		group.setLayoutData(groupData);
		filesTable = new Table(group, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 150;
		filesTable.setLayoutData(data);
		filesTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.detail == SWT.CHECK) {
					readCheckedFiles();
					setStartAndEndTime();
					updateState();
				}
			}
		});
	}

	/**
	 * Lists the logged recordings once the dialog's contents are made.
	 */
	@Override
	public void create() {
		super.create();
		refreshData();
	}

	protected void addTimeSelection(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Time span");
		group.setLayout(new GridLayout(2, false));
		GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, false);
		groupData.horizontalSpan = 2;
		group.setLayoutData(groupData);
		new Label(group, SWT.NONE).setText("Start");
		startTime = new Text(group, SWT.BORDER | SWT.READ_ONLY);
		startTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(group, SWT.NONE).setText("End");
		endTime = new Text(group, SWT.BORDER | SWT.READ_ONLY);
		endTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		useAllDataCheckbox = new Button(group, SWT.CHECK);
		useAllDataCheckbox.setText("Use all data");
		useAllDataCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setStartAndEndTime();
				updateState();
			}
		});
	}

	/**
	 * Called by updateState after the common updates, for the subclass's
	 * own.
	 */
	protected void customUpdates() {
	}

	protected abstract boolean enableQueue();

	/**
	 * True if recordings that were not synchronised may be converted
	 * together.
	 */
	protected abstract boolean enableUnsynchronized();

	/**
	 * Lists the logged recordings of the docked sensors again (the ticks are
	 * cleared).
	 */
	protected void refreshData() {
		availableFiles.clear();
		for (File drive : ApdmFileUtil.getApdmDrives()) {
			availableFiles.addAll(ApdmFileImportUtil.getNewFilesAvailableOnSensors(drive));
		}
		checkedFiles.clear();
		if (filesTable != null && !filesTable.isDisposed()) {
			filesTable.removeAll();
			for (ApdmFile file : availableFiles) {
				TableItem item = new TableItem(filesTable, SWT.NONE);
				item.setText(file.getCaseIdString() + " " + file.getLabel() + " "
						+ TIME_FORMAT.format(file.getStartDate()) + " - " + TIME_FORMAT.format(file.getEndDate()));
			}
		}
		setStartAndEndTime();
		updateState();
	}

	/**
	 * Back to the state of a new dialog: recordings listed again, queue and
	 * selection empty.
	 */
	protected void resetDialog() {
		enqueuedConversions.clear();
		refreshQueue();
		refreshData();
	}

	/**
	 * Shows the time span of the ticked recordings: the span they all share,
	 * or (use all data, or non-overlapping allowed) from the earliest start to
	 * the latest end.
	 */
	protected void setStartAndEndTime() {
		if (startTime == null || startTime.isDisposed()) {
			return;
		}
		Date start = selectionStart();
		Date end = selectionEnd();
		startTime.setText(start == null ? "" : TIME_FORMAT.format(start));
		endTime.setText(end == null ? "" : TIME_FORMAT.format(end));
	}

	/**
	 * Enables the buttons for the current selection and queue, shows what to
	 * do next, then runs customUpdates.
	 */
	protected void updateState() {
		boolean hasSelection = !checkedFiles.isEmpty();
		Date start = selectionStart();
		Date end = selectionEnd();
		boolean validSpan = hasSelection && start != null && end != null && start.before(end);
		enable(enqueueButton, validSpan && enableQueue());
		enable(dequeueButton, !enqueuedConversions.isEmpty());
		enable(convertButton, (validSpan && !enableQueue()) || !enqueuedConversions.isEmpty());
		if (message != null && !message.isDisposed()) {
			if (availableFiles.isEmpty()) {
				message.setText("No logged recordings found. Dock your sensors and click Refresh.");
			} else if (!hasSelection) {
				message.setText("Select the recordings to convert");
			} else if (!validSpan) {
				message.setText("The selected recordings do not overlap in time");
			} else {
				message.setText(enableQueue() ? "Add the selection to the queue, then convert the queue"
						: "Convert the selection");
			}
		}
		customUpdates();
	}

	private boolean allowsWholeSpan() {
		return isChecked(useAllDataCheckbox) || isChecked(allowNonOverlapingCheckBox);
	}

	private void enable(Button button, boolean enabled) {
		if (button != null && !button.isDisposed()) {
			button.setEnabled(enabled);
		}
	}

	private boolean isChecked(Button button) {
		return button != null && !button.isDisposed() && button.getSelection();
	}

	private void readCheckedFiles() {
		checkedFiles.clear();
		TableItem[] items = filesTable.getItems();
		for (int idx = 0; idx < items.length; idx++) {
			if (items[idx].getChecked()) {
				checkedFiles.add(availableFiles.get(idx));
			}
		}
	}

	private void refreshQueue() {
		if (queueList == null || queueList.isDisposed()) {
			return;
		}
		queueList.removeAll();
		for (FileConversion conversion : enqueuedConversions) {
			queueList.add(new File(conversion.getConvertedFilePath()).getName());
		}
	}

	private Date selectionEnd() {
		Date end = null;
		for (ApdmFile file : checkedFiles) {
			Date fileEnd = file.getEndDate();
			if (end == null || (allowsWholeSpan() ? fileEnd.after(end) : fileEnd.before(end))) {
				end = fileEnd;
			}
		}
		return end;
	}

	private Date selectionStart() {
		Date start = null;
		for (ApdmFile file : checkedFiles) {
			Date fileStart = file.getStartDate();
			if (start == null || (allowsWholeSpan() ? fileStart.before(start) : fileStart.after(start))) {
				start = fileStart;
			}
		}
		return start;
	}
}
