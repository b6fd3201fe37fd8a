/*
 * Names every request type in the model protocol, one enum constant per request, with a small
 * group marked as test APIs. Each constant carries a handledByGwt flag: those written with (false)
 * pass false, and the rest pass true through the no-argument constructor. ModelProtocolProcessor
 * takes a constant and looks for a registered ModelProtocolHandler whose handlesRequest() equals
 * it. If no handler matches a constant, that lookup throws.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

public enum ModelProtocol {
	/**
	 * Constants that take no argument, such as set_test_and_condition, go through the no-argument
	 * constructor and get true. Those written with (false) get false.
	 */
	is_configured(false),
	set_test_and_condition, get_study, add_study, import_study(false), edit_selected_study, delete_study, get_study_names, get_test_definition,

	/**
	 * Constants can be grouped across lines however is convenient, since only the order of
	 * declaration affects ordinal() and values().
	 */
	get_study_subject, add_study_subject, edit_study_subject, set_selected_study_subject, change_trial_study_subject, delete_study_subject, get_trial, set_trial_confirmation_status, get_selected_trial, set_trial_notes, set_selected_trial_notes, append_session_notes, set_selected_session, get_selected_session, add_session, delete_session, change_session_study_subject, delete_trial, delete_selected_trial,

	/**
	 * Arguments may wrap onto the next line, as with power_off_monitors(false); each one still
	 * belongs to the constant just before its parenthesis.
	 */
	cancel_buffering(false), image_save(false), svg_save(false), power_off_monitors(
			false), power_on_monitors(false), manage_cameras(false), get_active_cameras(
			false), log_js_exception(false), get_supported_test_types,

	get_all_test_definitions, add_test_definition, delete_test_definition, edit_test_definition, export_test_definition(
			false), import_test_definition,

	get_metric_definitions_and_norms, get_buffering_progress(false), log_js_info_message(
			false), upload_log_and_data(false), upload_log_and_database(false), open_external_browser(
			false),

	get_study_property, set_study_property,

	add_test_sequence, edit_test_sequence, delete_test_sequence, export_test_sequence, import_test_sequence,

	check_for_docked_monitors(false),

	get_properties, set_properties, reset_initial_view(false),

	create_trial_from_recording(false),

	get_raw_data(false), get_analysis_events(false), get_trial_metrics,

	edit_trial_type, check_permissions, check_create_permission,

	get_message, create_skipped_trials, delete_calibration,

	get_trial_recording_status,

	restart_rcp_app, set_test_sequence_visibility, set_test_definition_visibility,

	get_available_hardware(false), load_sensor_configuration(false), validate_anchor_distances(
			false), configure_hardware(false), get_configuration_status(false), set_configuration_ui_state(
			false), check_firmware(false), start_hardware_check(false), set_ui_state(
			false), set_number_tests_in_series(false),

	get_completed_trials(false), get_error_trial, get_stabilogram_data(false), get_metric_analysis_data(
			false), load_report_print_page(false), close_report_print_page(
			false), export_to_csv(false), export_analysis_hdf(false),
	get_local_filename(false), get_property(false), set_property(false),

	get_license_data(false), update_application(false), add_recording_annotation(
			false), get_locale_string(false), shutdown_application(
			false), switch_workspace(false), get_workspace_path(false), get_application_path(
			false),

	get_exchange_status(false), new_exchange_connection(false), exchange_login(
			false), exchange_logout(false), exchange_change_password(false),
	recover_password(false), new_gsso_exchange_connection(false),

	get_num_trials_for_upload(false), upload_trials(false), upload_trials_silent(
			false),

	get_study_users, lightweight_login(false),

	get_gait_variability_data(false), get_joint_angle_variability_plot_data(
			false), get_joint_angle_data(false), export_joint_angles_to_bvh(
			false),

	get_joint_angle_list(false), joint_angles_to_bvh(false),

	get_live_metrics(false), set_target_values(false),

	write_latency_out(false),

	get_apdm_files(false), import_logged_recording(false),

	create_trial_for_uploaded_recording,

	check_for_converted_trial,

	get_local_sequence_visibility(false), set_local_sequence_visibility(false),

	get_subject_sequence_visibility(false),

	// Test APIs
	get_completed_web_trial, test_trial_confirmation_status, test_trial_confirmation_status_string, test_force_message_on_trial_error,

	test_new_subject_has_ad_hoc, test_get_trial_error_log, test_get_test_sequence_conditions, test_ensure_study_subject, test_ensure_multiple_subjects, test_ensure_sway_conditions,

	test_ensure_multiple_trials,

	test_ensure_sway_and_walk_sequence,

	test_get_current_ui_request,

	test_edit_trial_dates, test_set_as_research_release, test_set_as_research_release_false,

	get_upload_status,

	/**
	 * A single line can mix both forms, as here: create_device_allocation_group passes false and
	 * the three that follow default to true.
	 */
	create_device_allocation_group(false), get_device_allocation_group, get_all_device_allocation_groups, deactivate_device_allocation_group,

	get_convertible_recordings, get_trial_oversight_report, get_project_design_specification,

	generate_rcp_audio_cues(false), play_end_beep(false),

	save_mtbi_app_settings(false), load_mtbi_app_settings(false),

	/**
	 * The trailing comma before this semicolon is legal Java. It lets a new constant be added on
	 * its own line without editing the previous one.
	 */
	;

	/**
	 * Every constant reaches this constructor, either directly or through the one below. The flag
	 * passed in is not kept in any field.
	 */
	ModelProtocol(boolean handledByGwt) {

	}

	/**
	 * Delegates with true, which is the default for every constant written without parentheses.
	 */
	ModelProtocol() {
		this(true);
	}
}
