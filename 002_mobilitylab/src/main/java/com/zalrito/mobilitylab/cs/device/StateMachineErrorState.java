/*
 * Error reasons that can accompany an HW_ERROR state in a StateMachineResponse.
 */
package com.zalrito.mobilitylab.cs.device;

public enum StateMachineErrorState {
    FAILURE,
    AP_OPEN_FAILURE,
    AP_READ_FAILURE,
    CANNNOT_SYNC_RECORD_HEAD,
    SYNC_BOX_FAILURE,
    UNEXPECTED_OPAL,
    HW_NOT_READY_TO_START,
    BUFFERING_ERROR,
    ANALYSIS_ERROR
}
