/*
 * A read-for-everyone view of a Device for cluster display, holding two derived strings. putEntity
 * fills the name from the device id. It fills the current allocation from the device's
 * allocations, and the setters let either value be set directly.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;

import java.util.Optional;

@ObjectPermissions(read = @Permission(access = AccessLevel.EVERYONE))
public class ClusterDevice extends ClusterModel<Device> {
	private String name;

	private String currentAllocation;

	@Override
	public Class<Device> entityClass() {
		return Device.class;
	}


	/**
	 * Ordering hint 40 places this column after Name, which has hint 30.
	 */
	@Display(name = "Current allocation", orderingHint = 40)
	public String getCurrentAllocation() {
		return this.currentAllocation;
	}

	@Display(name = "Name", orderingHint = 30)
	public String getName() {
		return this.name;
	}

	/**
	 * The base class records the entity first, then the two display fields are derived from it.
	 */
	@Override
	public void putEntity(Device entity) {
		super.putEntity(entity);
		this.name = entity.getDeviceId();
		// Allocations that are deleted, or whose group is deleted, are skipped. The rest are
		// sorted in reversed entity order, and the first one is taken as current.
		Optional<DeviceAllocation> current = entity.getDeviceAllocations().stream()
				.filter(MxEntity::provideNotDeleted)
				.filter(alloc -> !alloc.getDeviceAllocationGroup().provideDeleted())
				.sorted(Entity.EntityComparator.REVERSED_INSTANCE).findFirst();
		if (current.isPresent()) {
			DeviceAllocation deviceAllocation = current.get();
			// Formats as "id - subject display name - group start time", for example "12 - Subject
			// A - <from date/time>".
			this.currentAllocation = Ax.format("%s - %s - %s", deviceAllocation.getId(),
					deviceAllocation.getDeviceAllocationGroup().getStudySubject().displayName(),
					Ax.dateTimeSlash(deviceAllocation.getDeviceAllocationGroup().getFrom()));
		} else {
			// When no allocation survives the filters, a fixed label is stored instead of null.
			this.currentAllocation = "Not allocated";
		}
	}

	public void setCurrentAllocation(String currentAllocation) {
		this.currentAllocation = currentAllocation;
	}

	public void setName(String name) {
		this.name = name;
	}
}
