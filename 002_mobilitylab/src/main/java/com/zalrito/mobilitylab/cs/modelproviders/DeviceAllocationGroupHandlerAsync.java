/*
 * Client-side asynchronous mirror of DeviceAllocationGroupHandler, used through GWT RPC. Each call
 * returns at once, and the server's result or failure is delivered later to the callback's
 * onSuccess or onFailure.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroupStatus;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;
import java.util.List;

/**
 * GWT async counterpart of DeviceAllocationGroupHandler. Each method takes the same leading
 * parameters plus a callback for the synchronous return type.
 */
public interface DeviceAllocationGroupHandlerAsync {
    public void getDeviceAllocationGroup(long subjectId, long localId,
            AsyncCallback<DeviceAllocationGroup> callback);

    public void setDeviceAllocationGroupStatus(long dagId, long localId,
            DeviceAllocationGroupStatus status, AsyncCallback<DeviceAllocationGroup> callback);

    public void getAllDeviceAllocationGroups(long studyId, long localId,
            AsyncCallback<List<DeviceAllocationGroup>> callback);

    /**
     * The response type is the nested class of the synchronous interface, so both sides share one
     * shape. It must stay Serializable to cross the RPC boundary.
     */
    public void createDeviceAllocationGroup(DeviceAllocationGroup dag, boolean checkForDuplicates,
            AsyncCallback<DeviceAllocationGroupHandler.CreateDeviceAllocationGroupResponse> callback);

    public void setDeviceAllocationGroupToDate(long dagId, long localId, Date newEndDate,
            AsyncCallback<List<DeviceAllocationGroup>> callback);

    public void setDeviceAllocationGroupToDateToNow(long dagId, long localId,
            AsyncCallback<List<DeviceAllocationGroup>> callback);
}
