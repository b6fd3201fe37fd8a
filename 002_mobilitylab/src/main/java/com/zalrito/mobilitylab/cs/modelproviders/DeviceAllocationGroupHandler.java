/*
 * Server-side contract for reading, creating and re-dating device allocation groups, plus the
 * object that reports the outcome of a create. The create response gathers the new group, any
 * conflicting and existing groups, and an error flag. It flattens them into a nested map through
 * each group's own generateJsonMap, ready for JSON output.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroupStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Service contract for device allocation groups. Each object is named by its id and localId.
 */
public interface DeviceAllocationGroupHandler {
    public DeviceAllocationGroup getDeviceAllocationGroup(long subjectId,
            long localId);

    public DeviceAllocationGroup setDeviceAllocationGroupStatus(long dagId,
            long localId, DeviceAllocationGroupStatus status);

    public List<DeviceAllocationGroup> getAllDeviceAllocationGroups(long studyId,
            long localId);

    /**
     * The outcome, including any clashing groups, comes back in a
     * CreateDeviceAllocationGroupResponse. The async variant hands this same type to its callback.
     */
    public CreateDeviceAllocationGroupResponse createDeviceAllocationGroup(
            DeviceAllocationGroup dag, boolean checkForDuplicates);

    public List<DeviceAllocationGroup> setDeviceAllocationGroupToDate(long dagId,
            long localId, Date newEndDate);
    
    public List<DeviceAllocationGroup> setDeviceAllocationGroupToDateToNow(long dagId,
            long localId);

    public static class CreateDeviceAllocationGroupResponse implements Serializable {
        
        private List<DeviceAllocationGroup> conflictingDags = new ArrayList<DeviceAllocationGroup>();
        
        private List<DeviceAllocationGroup> existingDags = new ArrayList<DeviceAllocationGroup>();
        
        private DeviceAllocationGroup newDag = null;

        private boolean error = false;

            /**
             * A missing new group is written as a null entry. The two lists are mapped element by
             * element, so an empty list gives an empty array. The list fields must be non-null at
             * this point, since stream() is called on them directly.
             */
            public Map<String,Object> generateJsonMap() {
                Map<String,Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("error",error);
                jsonMap.put("newDeviceAllocationGroup",newDag != null ? newDag.generateJsonMap() : null);
                jsonMap.put("conflictingGroups",conflictingDags.stream().map(d -> d.generateJsonMap()).collect(Collectors.toList()));
                jsonMap.put("existingGroups",existingDags.stream().map(d -> d.generateJsonMap()).collect(Collectors.toList()));
                return jsonMap;
            }

        public List<DeviceAllocationGroup> getConflictingDags() {
            return conflictingDags;
        }

        public boolean getError() {
            return error;
        }

        public List<DeviceAllocationGroup> getExistingDags() {
            return existingDags;
        }

        public DeviceAllocationGroup getNewDag() {
            return newDag;
        }

        /**
         * The setters keep the caller's list by reference, so later changes to that list show up
         * in the response and in its map.
         */
        public void setConflictingDags(List<DeviceAllocationGroup> conflictingDags) {
            this.conflictingDags = conflictingDags;
        }

        public void setError(boolean error) {
            this.error = error;
        }

        public void setExistingDags(List<DeviceAllocationGroup> existingDags) {
            this.existingDags = existingDags;
        }

        public void setNewDag(DeviceAllocationGroup newDag) {
            this.newDag = newDag;
        }
    }
}
