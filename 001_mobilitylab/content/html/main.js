// The page's script: sends the model-protocol requests (POST type=<request>&<parameters> to /mobility_clinic),
// shows each answer, and polls get_message for the messages of the program.

// Request types with a handler, and the parameters each handler reads.
var REQUESTS = {
	add_recording_annotation: ["annotation"],
	add_session: ["studySubjectId", "studySubjectLocalId", "name", "notes"],
	add_study: ["name", "description", "isResearchRelease"],
	add_study_subject: ["isSiteQualificationSubject", "publicId", "firstName", "lastName", "height", "gender", "notes", "dob", "ankleHeight", "kneeHeight", "fingertipsHeight", "wristHeight", "waistHeight", "elbowHeight", "chestHeight", "shoulderHeight", "headHeight"],
	add_test_definition: ["testName", "conditionName", "conditionDisplayName", "adminInstructions", "adminInstructionVideoPath", "subjectInstructions", "subjectInstructionVideoPath", "recordDuration", "startDelay", "audioCueTimes", "audioCueFilePaths", "displayColor", "includeBeeps", "visible"],
	add_test_sequence: ["sequenceName", "recordingContext", "testNames", "testConditions", "isSiteUserQualification", "visible"],
	append_session_notes: ["notes"],
	cancel_buffering: [],
	change_session_study_subject: ["id", "localId", "sessionId", "sessionLocalId"],
	change_trial_study_subject: ["trialId", "trialLocalId", "id", "localId"],
	check_create_permission: ["parentClass", "objectClass", "parentId", "parentLocalId"],
	check_firmware: ["performUpgrade", "isFromButton"],
	check_for_converted_trial: ["startTime"],
	check_for_docked_monitors: [],
	check_permissions: ["action", "objectClass", "id", "localId"],
	close_report_print_page: [],
	configure_hardware: ["hasDeviceAllocationGroup", "deviceAllocationGroupId", "deviceAllocationGroupLocalId", "configuration"],
	create_device_allocation_group: ["configuration", "force", "subjectId", "subjectLocalId", "studyId", "studyLocalId", "allocationConfigurationId", "allocationConfigurationLocalId"],
	create_skipped_trials: ["testDefinitions", "confirmationStatusString", "trialNotes"],
	create_trial_for_uploaded_recording: ["subjectId", "subjectLocalId", "testName", "conditionName", "sessionName", "startTime", "stopTime", "createSession"],
	create_trial_from_recording: ["filename", "subjectId", "subjectLocalId", "testName", "conditionName"],
	deactivate_device_allocation_group: ["id", "localId"],
	delete_calibration: ["id", "localId"],
	delete_selected_trial: [],
	delete_session: ["id", "localId"],
	delete_study: ["name"],
	delete_study_subject: ["id", "localId"],
	delete_test_definition: ["testName", "conditionName"],
	delete_test_sequence: ["sequenceName"],
	delete_trial: ["id", "localId"],
	edit_selected_study: ["name", "description"],
	edit_study_subject: ["id", "localId", "publicId", "firstName", "lastName", "height", "gender", "dob", "notes", "ankleHeight", "kneeHeight", "fingertipsHeight", "wristHeight", "waistHeight", "elbowHeight", "chestHeight", "shoulderHeight", "headHeight"],
	edit_test_definition: ["testName", "oldCondition", "conditionDisplayName", "subjectInstructions", "adminInstructions", "audioCueTimes", "audioCueFilePaths", "displayColor", "recordDuration", "startDelay", "includeBeeps"],
	edit_test_sequence: ["oldSequenceName", "sequenceName", "recordingContext", "testNames", "testConditions", "isSiteUserQualification", "visible"],
	edit_trial_type: ["trialId", "trialLocalId", "testName", "conditionName"],
	exchange_change_password: ["currentPassword", "newPassword"],
	exchange_login: ["username", "password"],
	exchange_logout: [],
	export_analysis_hdf: ["id", "localId"],
	export_test_definition: ["testName", "conditionName"],
	export_test_sequence: ["sequenceName"],
	export_to_csv: ["exportContentDefinition", "id", "localId", "flavor"],
	generate_rcp_audio_cues: [],
	get_all_device_allocation_groups: [],
	get_all_test_definitions: [],
	get_apdm_files: [],
	get_application_path: [],
	get_available_hardware: [],
	get_buffering_progress: [],
	get_completed_trials: [],
	get_configuration_status: [],
	get_convertable_recordings: [],
	get_convertible_recordings: [],
	get_device_allocation_group: ["subjectId", "subjectLocalId"],
	get_error_trial: [],
	get_exchange_status: [],
	get_license_data: [],
	get_local_filename: [],
	get_local_sequence_visibility: [],
	get_locale_string: [],
	get_message: ["messageClientId"],
	get_metric_analysis_data: ["analysisFile", "metricPath"],
	get_metric_definitions_and_norms: [],
	get_num_trials_for_upload: [],
	get_project_design_specification: [],
	get_properties: ["properties"],
	get_raw_data: ["fileName", "options"],
	get_selected_session: ["exportTrials"],
	get_selected_trial: [],
	get_stabilogram_data: ["analysisFile"],
	get_study: ["studyName"],
	get_study_names: [],
	get_study_property: ["name"],
	get_study_subject: ["id", "localId"],
	get_study_users: ["id", "localId"],
	get_supported_test_types: [],
	get_test_definition: ["testType", "conditionName"],
	get_trial: ["id", "localId"],
	get_trial_metrics: ["id", "localId"],
	get_trial_oversight_report: [],
	get_trial_recording_status: [],
	get_upload_status: [],
	get_workspace_path: [],
	image_save: ["imageData", "filename"],
	import_logged_recording: [],
	import_study: [],
	import_test_definition: [],
	import_test_sequence: [],
	is_configured: [],
	lightweight_login: ["userName"],
	load_report_print_page: ["subjectTitle", "trialTitle", "visDiv", "tableDiv", "notes"],
	load_sensor_configuration: [],
	log_js_exception: ["exception_data"],
	log_js_info_message: ["logData"],
	new_exchange_connection: ["username", "password", "serverAddress"],
	new_gsso_exchange_connection: ["isStandalone", "serverAddress"],
	open_external_browser: ["url"],
	play_end_beep: [],
	power_off_monitors: [],
	power_on_monitors: [],
	recover_password: ["serverAddress", "username"],
	reset_initial_view: [],
	restart_rcp_app: [],
	set_configuration_ui_state: ["configUIState"],
	set_local_sequence_visibility: ["disabledSequences"],
	set_number_tests_in_series: ["numSeriesTest"],
	set_property: ["property", "value"],
	set_selected_session: ["id", "localId"],
	set_selected_study_subject: ["id", "localId"],
	set_selected_trial_notes: ["notes"],
	set_study_property: ["name", "value"],
	set_test_and_condition: ["testName", "conditionName", "calibrationId", "calibrationLocalId"],
	set_test_definition_visibility: ["testName", "conditionName", "visible"],
	set_test_sequence_visibility: ["sequenceName", "visible"],
	set_trial_confirmation_status: ["id", "localId", "trialNotes", "confirmationStatus", "confirmationStatusString"],
	set_trial_notes: ["id", "localId", "notes"],
	set_ui_state: ["uiState"],
	shutdown_application: [],
	start_hardware_check: [],
	svg_save: ["imageData", "filename"],
	switch_workspace: ["workspacePath", "hardwareProxyMode", "replayPath"],
	test_get_current_ui_request: [],
	update_application: [],
	upload_log_and_data: ["email", "ticketNumber", "notes", "trialId", "trialLocalId"],
	upload_trials: [],
	upload_trials_silent: []
};

var SERVICE_URL = "/mobility_clinic";
var messageClientId = new Date().getTime();
var selectedStudy = null;
var selectedSubject = null;

function post(type, params, onSuccess, quiet) {
	var body = "type=" + encodeURIComponent(type);
	for (var name in params) {
		body += "&" + encodeURIComponent(name) + "=" + encodeURIComponent(params[name]);
	}
	var xhr = new XMLHttpRequest();
	xhr.open("POST", SERVICE_URL, true);
	xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	xhr.onreadystatechange = function() {
		if (xhr.readyState != 4) {
			return;
		}
		var ok = xhr.status == 200;
		var data = null;
		if (ok && xhr.responseText) {
			try {
				data = JSON.parse(xhr.responseText);
			} catch (e) {
				data = xhr.responseText;
			}
		}
		if (!quiet || !ok) {
			showAnswer(type, xhr.status, ok ? xhr.responseText : errorText(xhr));
		}
		if (ok && onSuccess) {
			onSuccess(data);
		}
	};
	xhr.send(body);
}

// the message of an error page (its title), else the whole text
function errorText(xhr) {
	var title = /<title>([^<]*)<\/title>/.exec(xhr.responseText || "");
	return title ? title[1] : xhr.statusText + "\n" + xhr.responseText;
}

function showAnswer(type, status, text) {
	var pretty = text;
	try {
		pretty = JSON.stringify(JSON.parse(text), null, 1);
	} catch (e) {
	}
	var lines = (pretty || "(no content)").split("\n");
	if (lines.length > 30) {
		lines = lines.slice(0, 30).concat([ "... (" + (lines.length - 30) + " more lines)" ]);
	}
	document.getElementById("answer").textContent = type + " -> " + status + "\n" + lines.join("\n");
}

function value(id) {
	return document.getElementById(id).value;
}

function item(listId, text, buttons) {
	var li = document.createElement("li");
	li.appendChild(document.createTextNode(text + " "));
	for (var label in buttons) {
		var button = document.createElement("button");
		button.textContent = label;
		button.onclick = buttons[label];
		li.appendChild(button);
	}
	document.getElementById(listId).appendChild(li);
}

// studies
function listStudies() {
	post("get_study_names", {}, function(data) {
		document.getElementById("studies").textContent = "";
		var names = (data && data.studyNames) || [];
		names.forEach(function(name) {
			item("studies", name, {
				"open": function() { openStudy(name); },
				"delete": function() { post("delete_study", { name: name }, listStudies); }
			});
		});
	});
}

function openStudy(name) {
	post("get_study", { studyName: name }, showStudy);
}

function refreshStudy() {
	if (!selectedStudy) {
		return;
	}
	post("get_study", { studyName: "" }, showStudy, true);
}

function showStudy(study) {
	selectedStudy = study;
	document.getElementById("selected-study").textContent = study ? study.name : "(none)";
	document.getElementById("edit-study-name").value = study ? study.name : "";
	document.getElementById("edit-study-description").value = study && study.description ? study.description : "";
	document.getElementById("subjects").textContent = "";
	var subjects = (study && study.subjects) || [];
	subjects.forEach(function(subject) {
		item("subjects", subject.publicId + " (" + subject.firstName + " " + subject.lastName + ")", {
			"open": function() { openSubject(subject); },
			"edit": function() { editSubjectForm(subject); },
			"delete": function() {
				post("delete_study_subject", { id: subject.id, localId: subject.localId }, refreshStudy);
			}
		});
	});
}

function addStudy() {
	post("add_study", {
		name: value("study-name"),
		description: value("study-description"),
		isResearchRelease: document.getElementById("study-research").checked
	}, function(study) {
		listStudies();
		showStudy(study);
	});
}

function editStudy() {
	post("edit_selected_study", { name: value("edit-study-name"), description: value("edit-study-description") },
		function(study) {
			listStudies();
			showStudy(study);
		});
}

// subjects
var SUBJECT_FIELDS = [ "publicId", "firstName", "lastName", "height", "gender", "dob", "notes" ];

function clearSubjectForm() {
	SUBJECT_FIELDS.concat([ "id", "localId" ]).forEach(function(field) {
		document.getElementById("subject-" + field).value = field == "gender" ? "Unspecified" : "";
	});
	document.getElementById("subject-mode").textContent = "Add subject:";
}

function editSubjectForm(subject) {
	clearSubjectForm();
	SUBJECT_FIELDS.forEach(function(field) {
		var v = field == "dob" ? subject.dateOfBirth : subject[field];
		if (v != null) {
			document.getElementById("subject-" + field).value = v;
		}
	});
	document.getElementById("subject-id").value = subject.id;
	document.getElementById("subject-localId").value = subject.localId;
	document.getElementById("subject-mode").textContent = "Edit subject " + subject.publicId + ":";
}

function saveSubject() {
	var params = {};
	SUBJECT_FIELDS.forEach(function(field) {
		params[field] = value("subject-" + field);
	});
	if (value("subject-id") !== "") {
		params.id = value("subject-id");
		params.localId = value("subject-localId");
		post("edit_study_subject", params, function() {
			clearSubjectForm();
			refreshStudy();
		});
	} else {
		params.isSiteQualificationSubject = false;
		post("add_study_subject", params, function() {
			clearSubjectForm();
			refreshStudy();
		});
	}
}

// sessions
function openSubject(subject) {
	post("set_selected_study_subject", { id: subject.id, localId: subject.localId }, function() {
		post("get_study_subject", { id: subject.id, localId: subject.localId }, showSubject);
	}, true);
}

function refreshSubject() {
	if (selectedSubject) {
		openSubject(selectedSubject);
	}
}

function showSubject(subject) {
	selectedSubject = subject;
	document.getElementById("selected-subject").textContent = subject ? subject.publicId : "(none)";
	document.getElementById("sessions").textContent = "";
	var sessions = (subject && subject.sessions) || [];
	sessions.forEach(function(session) {
		item("sessions", session.displayName + " " + session.startDate + " " + session.notes, {
			"select": function() { post("set_selected_session", { id: session.id, localId: session.localId }); },
			"delete": function() {
				post("delete_session", { id: session.id, localId: session.localId }, refreshSubject);
			}
		});
	});
}

function addSession() {
	if (!selectedSubject) {
		showAnswer("add_session", "-", "Open a subject first.");
		return;
	}
	post("add_session", {
		studySubjectId: selectedSubject.id,
		studySubjectLocalId: selectedSubject.localId,
		name: value("session-name"),
		notes: value("session-notes")
	}, refreshSubject);
}

function printReport() {
	if (!selectedSubject) {
		showAnswer("load_report_print_page", "-", "Open a subject first.");
		return;
	}
	var rows = "";
	(selectedSubject.sessions || []).forEach(function(session) {
		rows += "<tr><td>" + session.displayName + "</td><td>" + session.startDate + "</td></tr>";
	});
	post("load_report_print_page", {
		subjectTitle: selectedSubject.publicId + " " + selectedSubject.firstName + " " + selectedSubject.lastName,
		trialTitle: selectedStudy ? selectedStudy.name : "",
		tableDiv: "<table border=\"1\"><tr><th>Session</th><th>Start</th></tr>" + rows + "</table>",
		visDiv: "<p>Sessions: " + (selectedSubject.sessions || []).length + "</p>",
		notes: selectedSubject.notes || ""
	});
}

// any request
function showParams() {
	var div = document.getElementById("generic-params");
	div.textContent = "";
	REQUESTS[value("generic-type")].forEach(function(name) {
		var line = document.createElement("div");
		var send = document.createElement("input");
		send.type = "checkbox";
		send.id = "send-" + name;
		send.title = "send this parameter";
		var input = document.createElement("input");
		input.id = "param-" + name;
		input.oninput = function() { send.checked = true; };
		line.appendChild(send);
		line.appendChild(document.createTextNode(" " + name + " "));
		line.appendChild(input);
		div.appendChild(line);
	});
}

function sendGeneric() {
	var type = value("generic-type");
	var params = {};
	REQUESTS[type].forEach(function(name) {
		if (document.getElementById("send-" + name).checked) {
			params[name] = value("param-" + name);
		}
	});
	post(type, params);
}

// messages
function showMessage(message) {
	var text = new Date().toLocaleTimeString() + " " + message.type + ": " + JSON.stringify(message.data);
	var pre = document.getElementById("messages");
	// the newest first, the last 20 kept
	pre.textContent = [ text ].concat(pre.textContent.split("\n").slice(0, 19)).join("\n");
	if (message.type == "VIEW" && message.data == "RESET_VIEW") {
		listStudies();
		refreshStudy();
	}
}

function pollMessages() {
	var xhr = new XMLHttpRequest();
	xhr.open("POST", SERVICE_URL, true);
	xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	xhr.onreadystatechange = function() {
		if (xhr.readyState != 4) {
			return;
		}
		if (xhr.status == 200) {
			var message = xhr.responseText ? JSON.parse(xhr.responseText) : null;
			if (message) {
				showMessage(message);
			}
			setTimeout(pollMessages, 50);
		} else {
			setTimeout(pollMessages, 2000);
		}
	};
	xhr.send("type=get_message&messageClientId=" + messageClientId);
}

// called by the view (ViewBase.externalSyncStart / externalSyncStop)
function externalSyncStart() {
	document.getElementById("external-sync").textContent = "started";
	showMessage({ type: "EXTERNAL_SYNC", data: "START" });
}

function externalSyncStop() {
	document.getElementById("external-sync").textContent = "stopped";
	showMessage({ type: "EXTERNAL_SYNC", data: "STOP" });
}

window.onload = function() {
	var select = document.getElementById("generic-type");
	Object.keys(REQUESTS).sort().forEach(function(type) {
		var option = document.createElement("option");
		option.textContent = type;
		select.appendChild(option);
	});
	showParams();
	listStudies();
	pollMessages();
};
