/*
 * Holds the localized message strings for the transmit bundle as public static String fields,
 * filled in by the Eclipse NLS utility. When the class is first used, the static block calls
 * reloadMessages. That call has NLS read the properties bundle named by BUNDLE_NAME and assign
 * each entry to the field whose name matches its key. The fields are read directly wherever a
 * label or log text is needed, so the class is never instantiated.
 */
package com.ibm.esa.transmit.internal;

import org.eclipse.osgi.util.NLS;

public abstract class Messages 
{
	static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89 (C) COPYRIGHT 2006, 2007.  All Rights Reserved. US Government Users restricted Rights - Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Base name handed to NLS to locate the properties file. NLS only assigns public static fields
     * that are not final, so this constant and the other final fields below are left alone.
     */
    public static final String BUNDLE_NAME = "com.ibm.esa.transmit";

    /**
     * The fields from here to the failure messages are declared with their own name as the initial
     * value. They hold that text from class initialization until NLS assigns a localized value for
     * the key of the same name.
     */
    public static String ea_problem_id = "ea_problem_id";

    public static String ea_problem_description = "ea_problem_description";

    public static String ea_problem_symptom = "ea_problem_symptom";

    public static String ea_problem_symptom_type = "ea_problem_symptom_type";

    public static String ea_problem_severity = "ea_problem_severity";

    public static String ea_problem_occurrence = "ea_problem_occurrence";

    public static String ea_problem_extended_data = "ea_problem_extended_data";

    public static String ea_problem_extended_data_available = "ea_problem_extended_data_available";

    public static String ea_problem_pmr_number = "ea_problem_pmr_number";

    public static String ea_problem_pmr_status = "ea_problem_pmr_status";

    public static String ea_problem_number_of_attempts = "ea_problem_number_of_attempts";

    public static String ea_problem_last_changed = "ea_problem_last_changed";

    public static String ea_problem_failure_message = "ea_problem_failure_message";

    public static String ea_problem_sequence_number = "ea_problem_sequence_number";

    public static String ea_problem_template_type = "ea_problem_template_type";

    public static String ea_problem_process_id_session = "ea_problem_process_id_session";

    public static String ea_problem_resource_name = "ea_problem_resource_name";

    public static String ea_problem_physical_location = "ea_problem_physical_location";

    public static String ea_problem_test_mode = "ea_problem_test_mode";

    public static String ea_problem_error_log_identifier = "ea_problem_error_log_identifier";

    public static String ea_problem_error_log_sequence = "ea_problem_error_log_sequence";

    public static String ea_problem_device_name = "ea_problem_device_name";

    public static String ea_problem_error_code = "ea_problem_error_code";

    public static String ea_problem_fru_name = "ea_problem_fru_name";

    public static String ea_problem_fru_description = "ea_problem_fru_description";

    public static String ea_problem_fru_ref_code = "ea_problem_fru_ref_code";

    public static String ea_problem_fru_location_code = "ea_problem_fru_location_code";

    public static String ea_problem_fru_part_number = "ea_problem_fru_part_number";

    public static String ea_problem_fru_serial_number = "ea_problem_fru_serial_number";

    public static String ea_problem_fru_fruuccin = "ea_problem_fru_fruuccin";

    public static String ea_problem_fru_priority = "ea_problem_fru_priority";

    public static String ea_problem_fru_procedure_number = "ea_problem_fru_procedure_number";

    public static String ea_problem_partition_name = "ea_problem_partition_name";

    public static String ea_problem_partition_id = "ea_problem_partition_id";

    public static String ea_problem_partition_hostname = "ea_problem_partition_hostname";

    public static String ea_problem_partition_system_type = "ea_problem_partition_system_type";

    public static String ea_problem_partition_system_serial_number = "ea_problem_partition_system_serial_number";

    public static String ea_problem_partition_device_type = "ea_problem_partition_device_type";

    public static String ea_problem_partition_device_serial_number = "ea_problem_partition_device_serial_number";

    public static String ea_problem_uri = "ea_problem_uri";

    public static String ea_problem_state = "ea_problem_state";

    public static String ea_problem_send = "ea_problem_send";

    public static String ea_problem_test = "ea_problem_test";

    public static String ea_problem_last_sent_attempt = "ea_problem_last_sent_attempt";

    public static String ea_problem_notification_sent = "ea_problem_notification_sent";

    public static String ea_problem_identifier = "ea_problem_identifier";

    public static String ea_problem_srcsrn = "ea_problem_srcsrn";

    public static String ea_problem_src_extended_words = "ea_problem_src_extended_words";

    public static String ea_problem_test_description = "ea_problem_test_description";

    /**
     * Display labels for the problem states. A field name must match its properties key exactly,
     * so renaming one of these fields needs the same rename in the bundle.
     */
    public static String ea_problem_state_open = "ea_problem_state_open";

    public static String ea_problem_state_bypassed = "ea_problem_state_bypassed";

    public static String ea_problem_state_pending = "ea_problem_state_pending";

    public static String ea_problem_state_failed = "ea_problem_state_failed";

    public static String ea_problem_state_reported = "ea_problem_state_reported";

    public static String ea_problem_state_closed = "ea_problem_state_closed";

    /**
     * Labels used when a boolean or absent value has to be shown as text instead of a raw true,
     * false or null.
     */
    public static String ea_problem_boolean_true = "ea_problem_boolean_true";

    public static String ea_problem_boolean_false = "ea_problem_boolean_false";

    public static String ea_problem_not_available = "ea_problem_not_available";

    public static String ea_problem_number_of_frus = "ea_problem_number_of_frus";

    /**
     * Failure texts reported when a send of a given kind of data does not go through. They start
     * with key-name defaults like the fields above.
     */
    public static String ea_service_information_send_failed_hardware = "ea_service_information_send_failed_hardware";

    public static String ea_esa_information_send_failed = "ea_esa_information_send_failed";

    public static String ea_service_information_send_failed_software = "ea_service_information_send_failed_software";

    public static String ea_service_request_opened = "ea_service_request_opened";

    public static String ea_service_request_open_failure = "ea_service_request_open_failure";

    public static String ea_heartbeat_send_failed = "ea_heartbeat_send_failed";

    public static String ea_epd_send_failed = "ea_epd_send_failed";

    public static String ea_send_failed_cuod = "ea_send_failed_cuod";

	public static String ea_service_information_send_failed_perf = "ea_service_information_send_failed_perf";

	public static String ea_service_information_send_failed_sys_cfg = "ea_service_information_send_failed_sys_cfg";

    /**
     * From here on, fields have no initializer, so each one stays null until NLS assigns it. Code
     * reading one of them must not run before the static block has completed.
     */
    public static String plugin_starting;

    public static String plugin_started;

    public static String plugin_stopping;

    public static String plugin_stopped;

    public static String plugin_stop_error;

    public static String plugin_open_system_tracker;

    public static String plugin_close_system_tracker;

    public static String plugin_open_communicator;

    public static String plugin_close_communicator;

    public static String plugin_open_problem_reader;

    public static String plugin_close_problem_reader;

    /**
     * Texts reported when a system identity lacks one of its manufacturer, model or serial parts.
     */
    public static String identity_missing_manufacturer;

    public static String identity_missing_model;

    public static String identity_missing_serial;

    /**
     * Log and error texts for the system tracker, covering default-system selection, filter
     * creation and service add, modify and remove events.
     */
    public static String system_tracker_incomplete_identity;

    public static String system_tracker_set_default_system_error;

    public static String system_tracker_create_filter_error;

    public static String system_tracker_set_default_system;

    public static String system_tracker_setting_default_system;

    public static String system_tracker_setting_extended_attrs;

    public static String system_tracker_adding_service;

    public static String system_tracker_modified_service;

    public static String system_tracker_removed_service;

    /**
     * Texts for the communicator service, covering its status, symptom, inventory and heartbeat
     * submissions and its inventory callback handling.
     */
    public static String ibm_communicator_service_description;

    public static String ibmcomm_status_submitted;

    public static String ibmcomm_status_error;

    public static String ibmcomm_status_handoff;

    public static String ibmcomm_symptom_submitting;

    public static String ibmcomm_symptom_submitted;

    public static String ibmcomm_symptom_error;

    public static String ibmcomm_symptom_suppressed;

    public static String ibmcomm_symptom_handoff;

    public static String ibmcomm_inventory_submitting;

    public static String ibmcomm_inventory_submitted;

    public static String ibmcomm_inventory_error;

    public static String ibmcomm_inventory_suppressed;

    public static String ibmcomm_inventory_handoff;

    public static String ibmcomm_heartbeat_submitting;

    public static String ibmcomm_heartbeat_submitted;

    public static String ibmcomm_heartbeat_error;

    public static String ibmcomm_heartbeat_suppressed;

    public static String ibmcomm_heartbeat_handoff;

    public static String ibmcomm_inventory_callback_not_installed;

    public static String ibmcomm_inventory_callback_not_removed;

    public static String ibmcomm_service_dead;

    public static String ibmcomm_inventory_callback_recv;

    public static String ibmcomm_delivery_error;

    /**
     * Texts for the problem reader service description and its unregister failure.
     */
    public static String problem_reader_service_description;

    public static String problem_reader_unregistered_exception;

    /**
     * Reported when a set method fails while filling in a problem helper.
     */
    public static String aix_problem_helper_set_method_failed;

    public static String retry_service_description;

    static final long serialVersionUID = 10000L;

    static {
        // Static initializers run in textual order, so this block runs after every field
        // initializer above. If it were moved above them, those initializers would run afterwards
        // and overwrite the loaded texts with their key names.
        reloadMessages();
    }

    /**
     * Public so that callers can re-run the load, for example after the default locale changes.
     * Each call overwrites every matched field again.
     */
    public static void reloadMessages() {
        NLS.initializeMessages(Messages.BUNDLE_NAME, Messages.class);
    }
}
