/*
 * Creates and manages device allocation groups in the in-memory domain. A create request first
 * collects every active group that already uses any of its devices. It then drops the groups that
 * the device-mode rules allow to overlap and reports the rest as conflicts. Only when no conflicts
 * remain, or the caller forces it, are the active groups on those devices and on the subject ended
 * now, and a fresh group is built by copying the request. The other methods find groups by study,
 * subject or id through the transform manager's object store, then set a status or an end date on
 * them.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroupStatus;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class LocalDeviceAllocationGroupHandler implements DeviceAllocationGroupHandler {
	/**
	 * Builds a new domain group instead of registering the one passed in. Subject, study, dates
	 * and configuration are copied, and the creating user is the current permissions user. Each
	 * allocation is rebuilt with Domain.ensure keyed by deviceId, so a known device is reused and
	 * an unknown id creates a new Device. In both cases the device type is overwritten from the
	 * request.
	 */
	private DeviceAllocationGroup addNewDeviceAllocationGroup(DeviceAllocationGroup dag) throws ModelProtocolException {
		DeviceAllocationGroup newDag = Domain.create(DeviceAllocationGroup.class);
		newDag.setStudySubject(dag.getStudySubject());
		newDag.setStudy(dag.getStudy());
		newDag.setFrom(dag.getFrom());
		newDag.setTo(dag.getTo());
		newDag.setDeviceAllocationConfiguration(dag.getDeviceAllocationConfiguration());
		newDag.setCreatingUser((MobilityLabUser)PermissionsManager.get().getUser());
		
		Set<DeviceAllocation> deviceAllocations = new LiSet<>();
		for (DeviceAllocation oldDa : dag.provideDeviceAllocations()) {
			DeviceAllocation da = Domain.create(DeviceAllocation.class);
			Device device = Domain.ensure(Device.class, "deviceId", oldDa.getDevice().getDeviceId());
			device.setDeviceType(oldDa.getDevice().getDeviceType());
			da.setPlacement(oldDa.getPlacement());
			da.setDevice(device);
			deviceAllocations.add(da);
		}
		newDag.setDeviceAllocations(deviceAllocations);
		return newDag;		
	}
	
	@Override
	public CreateDeviceAllocationGroupResponse createDeviceAllocationGroup(DeviceAllocationGroup dag, boolean force) {
		CreateDeviceAllocationGroupResponse response = new CreateDeviceAllocationGroupResponse();
		// The start is stamped now before the conflict check and stamped again just before the
		// copy is made.
		dag.setFrom(new Date());
		List<String> deviceId = 
				dag.provideDeviceAllocations()
				.stream()
				.map(d -> d.getDevice().getDeviceId())
				.collect(Collectors.toList());
			
		// Devices are looked up by deviceId without being created, and ids not yet in the domain
		// are dropped, so new devices contribute no conflicts.
		List<Device> devices = 
			deviceId.stream()
				.map(d -> 
					Domain.by(Device.class, "deviceId", d))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());

		// This list is pruned in place by the removeIf below, so the active groups are queried
		// again from the devices when they are ended.
		List<DeviceAllocationGroup> conflictingDags = getActiveDeviceAllocationGroups(devices);
		DeviceMode deviceMode = dag.getDeviceAllocationConfiguration().getDeviceMode();
		EntityLocator subjectLocator = null;
		if (dag.provideStudySubject() != null) {
			// The locator pairs id with localId, so the removeIf test compares subjects by that
			// pair rather than by object reference.
			subjectLocator = new EntityLocator(StudySubject.class, dag.provideStudySubject().getId(), dag.provideStudySubject().getLocalId());
		}
		EntityLocator finalSubjectLocator = subjectLocator;
		// A group stops counting as a conflict when its mode is SYNCHRONIZED_STREAMING. It also
		// stops counting when neither it nor the request uses that mode and it has both the same
		// configuration and the same subject. Example: an existing recording group with the
		// request's configuration and subject is not a conflict. With another subject or with no
		// subject, it stays a conflict. A streaming request against a non-streaming group keeps
		// that group as a conflict.
		conflictingDags.removeIf(d -> {			
			boolean potentialConflictingDAG = true;
			 if(d.getDeviceAllocationConfiguration().getDeviceMode() == DeviceMode.SYNCHRONIZED_STREAMING) {//allow overlapping realtime streaming configs
				 potentialConflictingDAG = false;
			 }else if(deviceMode != DeviceMode.SYNCHRONIZED_STREAMING){
				if(d.provideStudySubject() != null){
					if(d.getDeviceAllocationConfiguration().equals(dag.getDeviceAllocationConfiguration())){//modes are localStreaming or Recording: conflicting DAGS must have matching configurations as well as studySubjects
						if(finalSubjectLocator != null && finalSubjectLocator.equals(new EntityLocator(StudySubject.class, d.provideStudySubject().getId(), d.provideStudySubject().getLocalId()))){							
							potentialConflictingDAG = false;//the DAG matches in configuration and subject - don't consider this a conflict
						}
					}
				}
			}
			return !potentialConflictingDAG;
		});
		response.setConflictingDags(conflictingDags);
		// Existing groups are the subject's active groups and are reported whether or not creation
		// goes ahead; with no subject the list is empty.
		if (dag.getStudySubject() != null) {
			StudySubject subject = 
					(StudySubject) TransformManager.get().getObjectStore().getObject(subjectLocator);
			response.setExistingDags(subject.provideActiveDeviceAllocationGroups());
		}else{
			response.setExistingDags(new ArrayList<>());
		}

		// With force set, conflicts are ignored. Every active group on the devices is ended now,
		// including groups filtered out above as compatible. Every active group of the subject is
		// then ended too, so the new group replaces them all.
		if (force || conflictingDags.isEmpty()) {
			getActiveDeviceAllocationGroups(devices)
				.stream()
				.forEach(d -> d.setTo(new Date()));
			if(subjectLocator != null){
				StudySubject subject = 
					(StudySubject) TransformManager.get().getObjectStore().getObject(subjectLocator);
				subject.provideActiveDeviceAllocationGroups().stream().forEach(d -> d.setTo(new Date()));
			}
			// Once creation proceeds the conflict list is emptied, so a forced create also reports
			// no conflicts.
			response.setConflictingDags(new ArrayList<>());
			try {
				dag.setFrom(new Date());			
				response.setNewDag(addNewDeviceAllocationGroup(dag));
			} catch (ModelProtocolException e) {
				e.printStackTrace();
				response.setError(true);
			}			
		}
		return response;		
	}	
	
	/**
	 * Walks each device's allocations up to their groups, keeps those that provideIsActive
	 * accepts, and removes repeats, so a group that allocates several of the devices appears once.
	 */
	private List<DeviceAllocationGroup> getActiveDeviceAllocationGroups(List<Device> devices) {	
		List<DeviceAllocationGroup> dags = 
			devices
				.stream()
				.flatMap(d -> d.getDeviceAllocations().stream())
				.map(d -> d.getDeviceAllocationGroup())
				.filter(DeviceAllocationGroup::provideIsActive)
				.distinct()
				.collect(Collectors.toList());
		return dags;
	}	
	
	@Override
	public List<DeviceAllocationGroup> getAllDeviceAllocationGroups(long id, long localId) {
		// Logs and returns null when no study has this id and localId pair.
		Study study = (Study) 
				TransformManager.get().getObjectStore().getObject(Study.class, id, localId);
		if(study == null){
			Log.getInstance().logError("Unable to retrieve list of DeviceAllocationGroups from study.");
			return null;
		}
		return study.provideDeviceAllocationGroups();
	}

	@Override
	public DeviceAllocationGroup getDeviceAllocationGroup(long id, long localId) {
		StudySubject subject = (StudySubject) TransformManager.get().getObjectStore().getObject(StudySubject.class, id, localId);
		if(subject == null){
			Log.getInstance().logError("No StudySubject with IDs id: " + id + ", localId: " + localId);
			return null;
		}
		// Only the subject's first active group is returned; the result is null when the subject
		// has none.
		return subject.provideActiveDeviceAllocationGroups().stream().findFirst().orElse(null);
	}

	@Override
	public DeviceAllocationGroup setDeviceAllocationGroupStatus(long id, long localId,	DeviceAllocationGroupStatus status) {
		DeviceAllocationGroup dag = 
			(DeviceAllocationGroup) 
				TransformManager.get().getObjectStore().getObject(DeviceAllocationGroup.class, id, localId);
		if (dag == null) {
			Log.getInstance().logError("Could not assign new status to DeviceAllocationGroup. Group not found.");
			return null;
		}
		dag.setStatus(status);
		return dag;
	}

	@Override
	public List<DeviceAllocationGroup> setDeviceAllocationGroupToDate(long id, long localId, Date toDate) {
		DeviceAllocationGroup dag = 
				(DeviceAllocationGroup) 
					TransformManager.get().getObjectStore().getObject(DeviceAllocationGroup.class, id, localId);	
		if (dag == null) {
			Log.getInstance().logError("Could not assign \"to\" date to DeviceAllocationGroup. Group not found.");
			return null;
		}
		dag.setTo(toDate);
		return getAllDeviceAllocationGroups(dag.getStudy().getId(), dag.getStudy().getLocalId());
	}

	@Override
	public List<DeviceAllocationGroup> setDeviceAllocationGroupToDateToNow(long id, long localId) {
		return setDeviceAllocationGroupToDate(id, localId, new Date());
	}
}
