/*
 * Contract for listing recordings that can be converted. Each one is reported as a device
 * allocation group together with its matching device data files. The response object flattens both
 * into a map for JSON output, using the entities' own generateJsonMap.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public interface DeviceDataFileHandler {

    public List<DeviceDataFileHandlerResponse> getConvertibleRecordings();

    public static class DeviceDataFileHandlerResponse implements Serializable {
        private DeviceAllocationGroup matchingDag;

        private List<DeviceDataFile> deviceDataFiles = new ArrayList<DeviceDataFile>();

        private boolean error = false;

            /**
             * Unlike the create response, this method does not null-check the group, so
             * matchingDag must be set before it is called. The file list maps to an array, which
             * is empty when no files were added.
             */
            public Map<String,Object> generateJsonMap() {
                Map<String,Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("error",error);
                jsonMap.put("deviceAllocationGroup",matchingDag.generateJsonMap());
                jsonMap.put("deviceDataFiles",deviceDataFiles.stream().map(d -> d.generateJsonMap()).collect(Collectors.toList()));
                return jsonMap;
            }

        public DeviceAllocationGroup getMatchingDag() {
            return matchingDag;
        }

        public void setMatchingDag(DeviceAllocationGroup matchingDag) {
            this.matchingDag = matchingDag;
        }

        public List<DeviceDataFile> getDeviceDataFiles() {
            return deviceDataFiles;
        }

        public void setDeviceDataFiles(List<DeviceDataFile> deviceDataFiles) {
            this.deviceDataFiles = deviceDataFiles;
        }

    }
}
