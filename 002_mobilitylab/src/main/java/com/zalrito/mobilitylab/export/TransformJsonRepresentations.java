/*
 * Turns domain transform events and requests into JSON objects for export. A request becomes an
 * object with id, date, user details and tag, plus a "transforms" array holding one object per
 * event. Events of the application's persistent event class also get id and display-name pairs for
 * their related study, site, subject and trial.
 */
package com.zalrito.mobilitylab.export;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.HasDisplayName;
import cc.alcina.framework.entity.transform.DomainTransformEventPersistent;
import cc.alcina.framework.entity.transform.DomainTransformRequestPersistent;

import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.j2seentities.DomainTransformEventPersistentImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransformJsonRepresentations {
	/**
	 * Looks up the related entity by id with `Domain.find` and writes keys named after the class,
	 * e.g. "Study id" and "Study name". When nothing is found both values are null, which
	 * org.json's put treats as removing the key.
	 */
	private <T extends Entity & HasDisplayName> void addRefFields(
			JSONObject json, Class<T> clazz, Long relatedEntityId)
			throws JSONException {
		String simpleName = clazz.getSimpleName();
		long id = CommonUtils.lv(relatedEntityId);
		T entity = Domain.find(clazz, id);
		json.put(Ax.format("%s id", simpleName),
				entity == null ? null : entity.getId());
		json.put(Ax.format("%s name", simpleName),
				entity == null ? null : entity.displayName());
	}

	JSONObject jsonForm(DomainTransformEvent transform) throws Exception {
		JSONObject json = new JSONObject();
		// Persisted events report their persistent id; others fall back to the event id.
		if (transform instanceof DomainTransformEventPersistent) {
			json.put("id", ((DomainTransformEventPersistent) transform).getId());
		} else {
			json.put("id", transform.getEventId());
		}
		json.put("type", Ax.friendly(transform.getTransformType()));
		json.put("class", transform.getObjectClass().getSimpleName());
		// Property, value and valueClass are added only when non-null, so their keys may be
		// absent.
		if (transform.getPropertyName() != null) {
			json.put("property", transform.getPropertyName());
		}
		if (transform.getNewStringValue() != null) {
			json.put("value", transform.getNewStringValue());
		}
		if (transform.getValueClass() != null) {
			json.put("valueClass", transform.getValueClass().getSimpleName());
		}
		// Only this event subclass carries related-entity ids, so only its JSON gets the four
		// reference pairs.
		if (transform instanceof DomainTransformEventPersistentImpl) {
			DomainTransformEventPersistentImpl evtImpl = (DomainTransformEventPersistentImpl) transform;
			addRefFields(json, Study.class, evtImpl.getRelatedStudyId());
			addRefFields(json, Site.class, evtImpl.getRelatedSiteId());
			addRefFields(json, StudySubject.class, evtImpl.getRelatedStudySubjectId());
			addRefFields(json, Trial.class, evtImpl.getRelatedTrialId());
		}
		return json;
	}

	JSONObject jsonForm(DomainTransformRequest request) throws Exception {
		JSONObject json = new JSONObject();
		if (request instanceof DomainTransformRequestPersistent) {
			json.put("id", ((DomainTransformRequestPersistent) request).getId());
		} else {
			json.put("id", request.getRequestId());
		}
		if (!request.getEvents().isEmpty()) {
			// The request's date is taken from its first event's UTC date.
			json.put("date", request.getEvents().get(0).getUtcDate().toString());
		}
		// Without a client instance, `userId`, `user` and `ipAddress` all get the placeholder
		// "---".
		boolean hasClientInstance = request.getClientInstance() != null;
		json.put("userId",
				hasClientInstance ? request.getClientInstance().provideUser()
						.getId() : "---");
		json.put("user",
				hasClientInstance ? request.getClientInstance().provideUser()
						.getEmail() : "---");
		json.put("ipAddress", hasClientInstance ? request.getClientInstance()
				.getIpAddress() : "---");
		json.put("tag", request.getTag());
		JSONArray array = new JSONArray();
		json.put("transforms", array);
		for (DomainTransformEvent transform : request.getEvents()) {
			array.put(jsonForm(transform));
		}
		// Each event adds exactly one array entry, so a request with no events returns null
		// instead of an object.
		return array.length() == 0 ? null : json;
	}
}
