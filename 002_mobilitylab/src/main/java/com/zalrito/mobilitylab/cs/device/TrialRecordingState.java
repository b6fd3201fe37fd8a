/*
 * Recording lifecycle states reported by the hardware state machine, including an error state.
 */
package com.zalrito.mobilitylab.cs.device;

public enum TrialRecordingState {
    HW_NOT_INITIALIZED,
    HW_INITIALIZED,
    HW_RUNNING,
    HW_RETRIEVING_DATA,
    RECORDING_CONVERTING,
    RECORDING_PROCESSING,
    RECORDING_PROCESSED,
    HW_ERROR
}
