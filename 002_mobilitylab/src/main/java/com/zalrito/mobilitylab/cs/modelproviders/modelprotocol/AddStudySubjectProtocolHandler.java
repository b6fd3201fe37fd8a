/*
 * Adds a subject and answers with JSON holding both the selected study and the new subject. Only
 * publicId and isSiteQualificationSubject are required; the other fields fall back to empty
 * strings, height 0, gender Unspecified and no date of birth. When the request marks a
 * site-qualification subject, the current user's study membership is checked first and then linked
 * to the new subject. Each response map carries the current user name as clientId. A
 * ModelProtocolException from the membership check passes through unchanged, and any other failure
 * is wrapped with a generic message.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Reflected
@Registration(value = ModelProtocolHandler.class)
public class AddStudySubjectProtocolHandler implements ModelProtocolHandler {

	/**
	 * Finds the current user's membership in the study by comparing user names. If there is no
	 * membership, findFirst().get() throws NoSuchElementException, which processRequest wraps. If
	 * the membership already has a subject, a new one is refused until that qualification is
	 * complete.
	 */
	private StudyMembership checkSiteQualificationSubject(Study study) throws ModelProtocolException {
		MobilityLabUser user = (MobilityLabUser)PermissionsManager.get().getUser();
		StudyMembership membership = study.provideMembers().stream()
				.filter(m -> m.getMobilityLabUser().getUserName().equals(user.getUserName()))
				.findFirst().get();
		if (membership.getStudySubject() != null) {
			throw new ModelProtocolException("A subject has already been created for site user qualification."
					+ " Qualification must be completed before additonal subjects can be created.");
		}
		return membership;
	}

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.add_study_subject;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap)
			throws ModelProtocolException {
		try {
			// This parameter is required and read first, so a missing key fails before any other
			// field is parsed.
			Boolean isSiteQualificationSubject = Boolean.valueOf(parameterMap.get("isSiteQualificationSubject")[0]);
			String firstName = "";
			String lastName = "";
			Integer height = 0;
			StudySubject.GenderType gender = StudySubject.GenderType.Unspecified;
			String notes = "";
			String dob = "";
			String publicId = parameterMap.get("publicId")[0];
			if(parameterMap.get("firstName") != null){
				firstName = parameterMap.get("firstName")[0];
			}
			
			if(parameterMap.get("lastName") != null){
				lastName = parameterMap.get("lastName")[0];
			}
			
			// An empty height string keeps the default 0; any other non-numeric text throws
			// NumberFormatException, which is wrapped below.
			if(parameterMap.get("height") != null && !parameterMap.get("height")[0].equals("")){
				height = Integer.parseInt(parameterMap.get("height")[0]);
			}
			if(parameterMap.get("gender") != null){
				// The gender text must match an enum constant name exactly, or valueOf throws
				// IllegalArgumentException.
				gender = StudySubject.GenderType.valueOf(parameterMap.get("gender")[0]);
			}
			if (parameterMap.get("notes") != null) {
				notes = parameterMap.get("notes")[0];
			}
			if (parameterMap.get("dob") != null) {
				dob = parameterMap.get("dob")[0];
			}
			Date dateOfBirth = null;
			// A date of birth of "--" or empty means no date, so dateOfBirth stays null; any other
			// value goes to ModelProtocolHelper.parseDate.
			if (dob != null && !dob.equals("--") && !dob.isEmpty()) {
				dateOfBirth = ModelProtocolHelper.parseDate(dob);
			}
			if (parameterMap.get("height") != null && !parameterMap.get("height")[0].equals("")) {
				height = Integer.parseInt(parameterMap.get("height")[0]);
			}

			// The biophysical constraints come from the same parameter map; this code does not
			// check them itself.
			Map<String, Double> constraints = ModelProtocolHelper.getBiophysicalConstraints(parameterMap);

			Study study = ModelProvider.getInstance().getSelectedStudy();

			StudySubject subject;

			// The membership check runs before the subject is created, so a refused request
			// creates nothing. The membership link is set only after addStudySubject returns.
			if (isSiteQualificationSubject) {
				StudyMembership membership = checkSiteQualificationSubject(study);
				subject = ModelProvider
						.getInstance()
						.addStudySubject(publicId, firstName, lastName,
								height, dateOfBirth, notes, gender, constraints);
				membership.setStudySubject(subject);
				subject.setIsSiteQualificationSubject(true);
			} else {
				subject = ModelProvider
						.getInstance()
						.addStudySubject(publicId, firstName, lastName,
								height, dateOfBirth, notes, gender, constraints);
				subject.setIsSiteQualificationSubject(false);
			}

			// The study part uses the shallow map, while the subject part is a full JSON map that
			// includes metrics in its metadata.
			Map<String, Object> jsonMap = new HashMap<>();
			Map<String, Object> studyMap = study.generateShallowMap();
			studyMap.put("clientId", PermissionsManager.get().getUserName());
			jsonMap.put("study", studyMap);
			ExportContentDefinition.ExportOptions exportOptions = new ExportContentDefinition.ExportOptions();
			exportOptions.setIncludeMetricsInMetadata(true);
			Map<String, Object> subjectMap = subject.generateJsonMap(true, exportOptions);
			subjectMap.put("clientId", PermissionsManager.get().getUserName());
			jsonMap.put("subject", subjectMap);
			
			ObjectMapper mapper = new ObjectMapper();

			return mapper.writeValueAsString(jsonMap);
		} catch (ModelProtocolException ex) {
			// This is rethrown as it is, so the client sees the specific qualification message
			// rather than the generic one below.
			throw ex;
		} catch (Exception ex) {
			throw new ModelProtocolException("Unable to add new subject",
					ex);
		}
	}
}
