/*
 * Points a new transform persistence at a temporary workspace and commits a new study and subject
 * through a new transform manager. It stores two hand-built events in an older form, then
 * registers another new manager, as a restarted program would have, and replays every stored event
 * with the replay worker. The checks show that the study's name came back and that both older
 * events were rewritten: the inactive flag as deletion, and the year of birth as 1 January of that
 * year. The program's own manager and persistence are registered again afterwards.
 */
package com.zalrito.mobilitylab.handshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.alcina.framework.common.client.logic.domaintransform.ClientTransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecordType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;
import cc.alcina.framework.gwt.client.util.AsyncCallbackStd;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;
import cc.alcina.framework.jvmclient.domaintransform.ThreadedClientTransformManager;

import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.servlets.PageSession;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Changes made in the program go through the commit-to-storage listener into the embedded Derby
 * transform store of the workspace; at the next start they come back from it through
 * MobilityLabRcpDteReplayWorker, older property names rewritten into the current model.
 */
public class LocalTransformReplayTest {
	@Test
	public void storedTransformsComeBackOnReplay() throws Exception {
		// the program's own store and domain are put back afterwards
		PageSession.start();
		// Held before replay swaps in managers of its own, so the finally block can restore them
		// whatever fails.
		TransformManager programTransformManager = TransformManager.get();
		LocalTransformPersistence programPersistence = LocalTransformPersistence.get();
		try {
			replay(Files.createTempDirectory("transforms").toString());
		} finally {
			TransformManager.register(programTransformManager);
			LocalTransformPersistence.registerLocalTransformPersistence(programPersistence);
		}
	}

	/**
	 * Replaces the registered TransformManager twice, so callers must be ready to restore the
	 * previous one.
	 */
	void replay(String workspace) throws Exception {
		MobilityLabRCPTransformPersistence persistence = new MobilityLabRCPTransformPersistence(workspace);
		newTransformManager();
		// Added to the manager and passed to init, this listener carries domain changes into the
		// store.
		MobilityLabRcpCommitToStorageTransformListener listener = new MobilityLabRcpCommitToStorageTransformListener();
		TransformManager.get().addDomainTransformListener(listener);
		persistence.init(new MobilityLabRcpDTESerializationPolicy(), listener, new AsyncCallbackStd<Void>() {
			@Override
			public void onSuccess(Void result) {
			}
		});
		Study study = TransformManager.get().createDomainObject(Study.class);
		study.setName("Balance 2024");
		StudySubject subject = TransformManager.get().createDomainObject(StudySubject.class);
		// Kept as a plain number because the subject object belongs to a manager that is replaced
		// later.
		long subjectLocalId = subject.getLocalId();
		// a transform stored by an older version, when the subject's age was its year of birth
		DomainTransformEvent yearOfBirth = new DomainTransformEvent();
		yearOfBirth.setObjectClass(StudySubject.class);
		yearOfBirth.setObjectLocalId(subjectLocalId);
		yearOfBirth.setTransformType(TransformType.CHANGE_PROPERTY_SIMPLE_VALUE);
		yearOfBirth.setPropertyName("yearOfBirth");
		yearOfBirth.setNewStringValue("1950");
		// and one from when a study was marked inactive rather than deleted
		DomainTransformEvent inactive = new DomainTransformEvent();
		inactive.setObjectClass(Study.class);
		inactive.setObjectLocalId(study.getLocalId());
		inactive.setTransformType(TransformType.CHANGE_PROPERTY_SIMPLE_VALUE);
		inactive.setPropertyName("active");
		inactive.setValueClass(Boolean.class);
		inactive.setNewStringValue("false");
		DomainTransformRequest older = new DomainTransformRequest();
		older.setEvents(new ArrayList<>(List.of(yearOfBirth, inactive)));
		// Stored as applied local transforms, the same record type that is read back below.
		persistence.persist(older, DeltaApplicationRecordType.LOCAL_TRANSFORMS_APPLIED, new AsyncCallbackStd<Void>() {
			@Override
			public void onSuccess(Void result) {
			}
		});
		// next start: a new domain, filled from the store
		newTransformManager();
		List<DomainTransformEvent> events = new ArrayList<>();
		// The test relies on the callback running before getTransforms returns, since events is
		// used right after; each record's text is parsed back into its events.
		persistence.getTransforms(DeltaApplicationRecordType.LOCAL_TRANSFORMS_APPLIED,
				new AsyncCallbackStd<Iterator<DeltaApplicationRecord>>() {
					@Override
					public void onSuccess(Iterator<DeltaApplicationRecord> records) {
						records.forEachRemaining(record -> events.addAll(DomainTransformRequest
								.fromString(record.getText(), record.getChunkUuidString()).getEvents()));
					}
				});
		// The new manager holds no study yet, so whatever is found after replay came from the
		// store.
		assertNull(TransformManager.get().getObject(Study.class, 0, study.getLocalId()));
		MobilityLabRcpDteReplayWorker worker = new MobilityLabRcpDteReplayWorker(events);
		// The empty body only repeats execute until the worker answers false.
		while (worker.execute()) {
		}
		Study replayed = TransformManager.get().getObject(Study.class, 0, study.getLocalId());
		assertNotNull(replayed);
		assertEquals("Balance 2024", replayed.getName());
		// The older active=false event comes back as the study being deleted.
		assertTrue(replayed.provideDeleted());
		Calendar birth = new GregorianCalendar();
		// The stored year of birth, 1950, comes back as a date of birth of 1 January 1950.
		birth.setTime(TransformManager.get().getObject(StudySubject.class, 0, subjectLocalId).getDateOfBirth());
		assertEquals(1950, birth.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, birth.get(Calendar.MONTH));
		assertEquals(1, birth.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Registers a new threaded client manager with its client listeners, the state of a program
	 * just started.
	 */
	static void newTransformManager() {
		TransformManager.register(new ThreadedClientTransformManager());
		ClientTransformManager.cast().setupClientListeners();
	}
}
