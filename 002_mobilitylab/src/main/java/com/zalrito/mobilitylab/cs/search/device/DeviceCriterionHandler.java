/*
 * Base for criterion handlers that filter Device entities; each subclass reports
 * DeviceSearchDefinition as the definition it serves. The two nested handlers plug into the
 * framework's multiple-linked-object handler interface by supplying a mapper from a device to a
 * set of linked entities. The framework then compares that set with the criterion's chosen object.
 * Allocations come straight from the device. Trials are worked out from the dates of the device's
 * allocation groups.
 */
package com.zalrito.mobilitylab.cs.search.device;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;
import com.zalrito.mobilitylab.cs.search.device.DeviceAllocationObjectCriterionPack.DeviceAllocationObjectCriterion;
import com.zalrito.mobilitylab.cs.search.trial.TrialObjectCriterionPack.TrialObjectCriterion;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public abstract class DeviceCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return DeviceSearchDefinition.class;
	}

	public static class DeviceAllocationObjectCriterionHandler
			extends DeviceCriterionHandler<DeviceAllocationObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectMultipleCriterionHandler<Device, DeviceAllocation, DeviceAllocationObjectCriterion> {
		@Override
		public Function<Device, Set<DeviceAllocation>> getLinkedObjectMapper() {
			return d -> d.getDeviceAllocations();
		}
	}

	public static class TrialObjectCriterionHandler
			extends DeviceCriterionHandler<TrialObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectMultipleCriterionHandler<Device, Trial, TrialObjectCriterion> {
		@Override
		public Function<Device, Set<Trial>> getLinkedObjectMapper() {
			return provideOverlapingTrials();
		}
		
		private Function<Device, Set<Trial>> provideOverlapingTrials() {
			Function<Device, Set<Trial>> matchingTrials = new Function<Device, Set<Trial>>() {
				@Override
				public Set<Trial> apply(Device input) {
					// Each call scans every Trial in the domain against every allocation of the
					// device, so the cost grows with trials times allocations.
					Set<DeviceAllocation> deviceAllocations = input.getDeviceAllocations();
					return getMatchingTrials(deviceAllocations);
				}
				

				// trials dated within the date range of any of the device's allocation groups
				private Set<Trial> getMatchingTrials(Set<DeviceAllocation> deviceAllocations) {
					Set<Trial> trials = Domain.asSet(Trial.class);
					// Using a HashSet means a trial that falls within several allocation groups is
					// added only once.
					Set<Trial> matchingTrials = new HashSet<Trial>();
					// Both bounds are inclusive, and an allocation whose group has no from date
					// adds nothing. A null to date leaves the range open-ended. Example: with from
					// 1 March and to 31 March, a trial on 31 March is added but one on 1 April is
					// not; with to null, the April trial is added too.
					trials.forEach(trial -> 
						deviceAllocations.forEach(group -> {
							if(group.getDeviceAllocationGroup().getFrom() != null) {
								if(!trial.getDate().before(group.getDeviceAllocationGroup().getFrom())) {
									if(group.getDeviceAllocationGroup().getTo() != null) {
										if(!trial.getDate().after(group.getDeviceAllocationGroup().getTo())) {
											matchingTrials.add(trial);
										} 
									} else {
										matchingTrials.add(trial);
									}
								} 
							} 
						})
					);
					return matchingTrials;
				}
			};
			return matchingTrials;
		}
	}
}
