/*
 * Upper bound on file size for DeviceDataFile searches. A long criterion is fixed to a
 * less-than-or-equal operator. Its handler supplies each file's length as the value to compare,
 * and a searchable labelled "File size" and "<=" exposes it.
 */
package com.zalrito.mobilitylab.cs.search.devicedatafile;

import cc.alcina.framework.common.client.search.LongCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.StandardSearchOperator;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseLongComparatorCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

public class DeviceDataFileMaxSizeCriterionPack {
	@TypeSerialization("ddfmaxsize")
	public static class DeviceDataFileMaxSizeCriterion extends LongCriterion {
		/**
		 * Setting the operator in the constructor makes every new criterion an at-most test. For
		 * example, a value of 1000 keeps files whose length is 1000 or less.
		 */
		public DeviceDataFileMaxSizeCriterion() {
			setOperator(StandardSearchOperator.LESS_THAN_OR_EQUAL_TO);
		}
	}

	public static class DeviceDataFileMaxSizeCriterionHandler
			extends DeviceDataFileCriterionHandler<DeviceDataFileMaxSizeCriterion>
			implements
			BaseLongComparatorCriterionPack.BaseLongComparatorCriterionHandler<DeviceDataFileMaxSizeCriterion, DeviceDataFile> {
		@Override
		public Long apply(DeviceDataFile t) {
			return t.getLength();
		}
	}

	public static class Searchable extends
			BaseLongComparatorCriterionPack.BaseLongComparatorCriterionSearchable<DeviceDataFileMaxSizeCriterion> {
		public Searchable() {
			super(DeviceDataFileMaxSizeCriterion.class, "File size", "<=");
		}
	}
}
