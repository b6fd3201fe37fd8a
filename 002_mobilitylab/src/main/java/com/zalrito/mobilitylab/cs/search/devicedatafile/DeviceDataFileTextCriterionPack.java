/*
 * Plugs text criteria into device data file search through a handler that evaluates a
 * TextCriterion against each DeviceDataFile and a searchable that registers the criterion with the
 * base text pack.
 */
package com.zalrito.mobilitylab.cs.search.devicedatafile;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

public class DeviceDataFileTextCriterionPack
{
    /**
     * Takes its device data file handling from the shared handler and its text matching contract
     * from the base pack.
     */
    public static class DeviceDataFileTextCriterionHandler
            extends DeviceDataFileCriterionHandler<TextCriterion>
            implements
            BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, DeviceDataFile>
    {
        // No file matches a text criterion.
        @Override
        public boolean test( final DeviceDataFile o, final String text )
        {
            return false;
        }
    }

    public static class DeviceDataFileTextCriterionSearchable extends
            BaseTextCriterionPack.BaseTextCriterionSearchable
    {
        public DeviceDataFileTextCriterionSearchable()
        {
            // The fixed string passed to the base constructor is the only setting this subclass
            // adds.
            super( "REAM.DE" );
        }
    }
}
