/*
 * Lower bound on file size for DeviceDataFile searches. A long criterion is fixed to a
 * greater-than-or-equal operator. Its handler supplies each file's length as the value to compare,
 * and a searchable labelled "File size" and ">=" exposes it.
 */
package com.zalrito.mobilitylab.cs.search.devicedatafile;

import cc.alcina.framework.common.client.search.LongCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.StandardSearchOperator;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseLongComparatorCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

public class DeviceDataFileMinSizeCriterionPack {
	@TypeSerialization("ddfminsize")
	public static class DeviceDataFileMinSizeCriterion extends LongCriterion {
		/**
		 * Setting the operator in the constructor makes every new criterion an at-least test. For
		 * example, a value of 1000 keeps files of length 1000 or more, and the max-size criterion
		 * can then close the range.
		 */
		public DeviceDataFileMinSizeCriterion() {
			setOperator(StandardSearchOperator.GREATER_THAN_OR_EQUAL_TO);
		}
	}

	public static class DeviceDataFileMinSizeCriterionHandler
			extends DeviceDataFileCriterionHandler<DeviceDataFileMinSizeCriterion>
			implements
			BaseLongComparatorCriterionPack.BaseLongComparatorCriterionHandler<DeviceDataFileMinSizeCriterion, DeviceDataFile> {
		@Override
		public Long apply(DeviceDataFile t) {
			return t.getLength();
		}
	}

	public static class Searchable extends
			BaseLongComparatorCriterionPack.BaseLongComparatorCriterionSearchable<DeviceDataFileMinSizeCriterion> {
		public Searchable() {
			super(DeviceDataFileMinSizeCriterion.class, "File size", ">=");
		}
	}
}
