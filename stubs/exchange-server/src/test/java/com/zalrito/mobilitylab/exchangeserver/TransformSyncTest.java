package com.zalrito.mobilitylab.exchangeserver;

import static com.zalrito.mobilitylab.exchangeserver.TestServers.call;
import static com.zalrito.mobilitylab.exchangeserver.TestServers.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;

import cc.alcina.framework.common.client.csobjects.LoadObjectsRequest;
import cc.alcina.framework.common.client.csobjects.LoadObjectsResponse;
import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecordType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequestException;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformResponse;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;
import cc.alcina.framework.common.client.logic.permissions.PermissionsException;

/**
 * D2: local changes (transform requests) reach the server's database through
 * MobilityLabTransforms, later requests find the objects by their local ids, requests sent
 * again are not persisted twice, the initial load brings them back, offline requests are stored
 * once; a request that cannot be applied is answered with its response; without a session
 * transforms are refused.
 */
public class TransformSyncTest {
	static DomainTransformEvent event(TransformType type, long localId, String property,
			String value) {
		DomainTransformEvent event = new DomainTransformEvent();
		event.setTransformType(type);
		event.setObjectClassName(Study.class.getName());
		event.setObjectLocalId(localId);
		event.setPropertyName(property);
		event.setNewStringValue(value);
		event.setUtcDate(new Date());
		return event;
	}

	static DomainTransformRequest request(DomainTransformEvent... events) {
		DomainTransformRequest request = new DomainTransformRequest();
		request.setChunkUuidString(UUID.randomUUID().toString());
		request.setEvents(new ArrayList<>(List.of(events)));
		return request;
	}

	private String studyName(long localId) throws Exception {
		ServerContainer container = TestServers.container();
		return container.inTransaction(() -> container.getEntityManager().createQuery(
				"select s.name from Study s where s.id = (select max(e.objectId) from"
						+ " DomainTransformEventPersistentImpl e where e.objectLocalId = ?1"
						+ " and e.transformType = ?2)",
				String.class).setParameter(1, localId)
				.setParameter(2, TransformType.CREATE_OBJECT).getSingleResult());
	}

	@Test
	public void transformsCommittedAndOfflineTransformsOnce() throws Throwable {
		LoginResponse session = ExchangeLoginTest.login(TestServers.newUser("pw"), "pw", "13");
		MxRemoteServiceAsync service = service(session);
		long localId = System.nanoTime();
		DomainTransformEvent membership = event(TransformType.CREATE_OBJECT, localId + 1, null,
				null);
		membership.setObjectClassName(StudyMembership.class.getName());
		DomainTransformEvent memberOf = event(TransformType.CHANGE_PROPERTY_REF, localId + 1,
				"study", null);
		memberOf.setObjectClassName(StudyMembership.class.getName());
		memberOf.setValueClassName(Study.class.getName());
		memberOf.setValueLocalId(localId);
		DomainTransformEvent member = event(TransformType.CHANGE_PROPERTY_REF, localId + 1,
				"mobilityLabUser", null);
		member.setObjectClassName(StudyMembership.class.getName());
		member.setValueClassName(MobilityLabUser.class.getName());
		member.setValueId(session.getUser().getId());
		DomainTransformRequest create = request(
				event(TransformType.CREATE_OBJECT, localId, null, null),
				event(TransformType.CHANGE_PROPERTY_SIMPLE_VALUE, localId, "name", "first"),
				membership, memberOf, member);
		call(callback -> service.transform(create, callback));
		assertEquals("first", studyName(localId));
		DomainTransformRequest rename = request(
				event(TransformType.CHANGE_PROPERTY_SIMPLE_VALUE, localId, "name", "second"));
		call(callback -> service.transform(rename, callback));
		assertEquals("second", studyName(localId));
		DomainTransformRequest describe = request(
				event(TransformType.CHANGE_PROPERTY_SIMPLE_VALUE, localId, "description", "d"));
		describe.setPriorRequestsWithoutResponse(List.of(create, rename));
		DomainTransformResponse processed = call(
				callback -> service.transform(describe, callback));
		assertEquals(1, processed.getTransformsProcessed());
		LoadObjectsResponse initial = call(
				callback -> service.loadInitial(new LoadObjectsRequest(), callback));
		MobilityLabObjects objects = (MobilityLabObjects) initial.getDeltas().get(0)
				.getDomainModelHolder();
		assertEquals(1, objects.getStudies().size());
		assertEquals("second", objects.getStudies().iterator().next().getName());
		DomainTransformRequest offline = request(
				event(TransformType.CHANGE_PROPERTY_SIMPLE_VALUE, localId, "description", "offline"));
		DeltaApplicationRecord record = new DeltaApplicationRecord(1, offline.toString(),
				System.currentTimeMillis(), session.getUser().getId(),
				session.getClientInstance().getId(), 3, session.getClientInstance().getAuth(),
				DeltaApplicationRecordType.LOCAL_TRANSFORMS_APPLIED, null, null,
				offline.getChunkUuidString());
		call(callback -> service.persistOfflineTransforms(List.of(record), callback));
		call(callback -> service.persistOfflineTransforms(List.of(record), callback));
		ServerContainer container = TestServers.container();
		long stored = container.inTransaction(() -> (Long) container.getEntityManager()
				.createQuery("select count(r) from DomainTransformRequestPersistentImpl r"
						+ " where r.chunkUuidString = ?1")
				.setParameter(1, offline.getChunkUuidString()).getSingleResult());
		assertEquals(1, stored);
		DomainTransformRequest unknown = request(
				event(TransformType.CHANGE_PROPERTY_SIMPLE_VALUE, localId + 9, "name", "x"));
		try {
			call(callback -> service.transform(unknown, callback));
			fail();
		} catch (DomainTransformRequestException expected) {
			assertEquals(unknown.getChunkUuidString(),
					expected.getDomainTransformResponse().getRequest().getChunkUuidString());
		}
		MxRemoteServiceAsync noSession = TestServers.newSessionService();
		try {
			call(callback -> noSession.transform(request(
					event(TransformType.CREATE_OBJECT, localId + 1, null, null)), callback));
			fail();
		} catch (PermissionsException expected) {
		}
	}
}
