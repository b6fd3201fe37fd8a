package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroupStatus;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;
import java.util.List;

/**
 * GWT async counterpart of DeviceAllocationGroupHandler. Each method takes the same leading
 * parameters plus a callback for the synchronous return type. Methods are paired by position and
 * type, not by parameter name, so the differing names do not matter.
 */
public interface DeviceAllocationGroupHandlerAsync {
    public void getDeviceAllocationGroup(long deviceGroupAllocationId, long studyId,
            AsyncCallback<DeviceAllocationGroup> callback);

    public void setDeviceAllocationGroupStatus(long subjectId, long studyId,
            DeviceAllocationGroupStatus status, AsyncCallback<DeviceAllocationGroup> callback);

    public void getAllDeviceAllocationGroups(long subjectId, long studyId,
            AsyncCallback<List<DeviceAllocationGroup>> callback);

    public void createDeviceAllocationGroup(DeviceAllocationGroup dag, boolean checkForDuplicates,
            AsyncCallback<DeviceAllocationGroupHandler.CreateDeviceAllocationGroupResponse> callback);

    public void setDeviceAllocationGroupToDate(long subjectId, long studyId, Date newEndDate,
            AsyncCallback<List<DeviceAllocationGroup>> callback);

    public void setDeviceAllocationGroupToDateToNow(long subjectId, long studyId,
            AsyncCallback<List<DeviceAllocationGroup>> callback);
}
