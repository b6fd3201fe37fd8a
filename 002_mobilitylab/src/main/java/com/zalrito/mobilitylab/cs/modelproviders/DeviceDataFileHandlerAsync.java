/*
 * GWT async form of getConvertibleRecordings; the response list arrives through the callback.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface DeviceDataFileHandlerAsync {
    void getConvertibleRecordings(AsyncCallback<List<DeviceDataFileHandler.DeviceDataFileHandlerResponse>> callback);
}
