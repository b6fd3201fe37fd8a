/*
 * Answers named model requests by reading a map of string arrays (first element only), calling the
 * ModelProvider singleton and returning a Jackson-serialized JSON string, or null when there is
 * nothing to report. Each nested handler reports the single ModelProtocol constant it serves
 * through handlesRequest and carries the same reflection and registration annotations as the
 * interface. State such as the selected study, subject, session, trial, test and condition lives
 * in ModelProvider: some handlers set it and others read it, so the setters must run before the
 * readers that depend on them. Several mutating handlers finish by running GetStudyProtocolHandler
 * with an empty map, which returns the selected study. Permission checks push a creation parent
 * onto LooseContext and pop it in a finally block.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.logic.domain.VersionableEntity;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.common.client.util.LooseContext;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition.ExportOptions;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.norms.MetricNorm;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudyProperty;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.StudySubject.GenderType;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.UtcDateFormatter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.InvocationException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Contract shared by every handler below. processRequest may throw ModelProtocolException, and
 * almost every handler wraps its own failures in one.
 */
@Reflected
@Registration({ ModelProtocolHandler.class })
public interface ModelProtocolHandler extends Registration.Ensure {
	// The protocol constant this handler serves; getUsageKey also derives its key from it.
	ModelProtocol handlesRequest();

	// Each parameter value is an array and the handlers here read only index 0. If the map has no
	// mapping for a name, get returns null and indexing it throws NullPointerException; inside a
	// handler's try block that becomes a ModelProtocolException.
	String processRequest(Map<String, String[]> map) throws ModelProtocolException;

	// Every handler in this file keeps this synchronous default and none overrides callAsync.
	default boolean isAsync() {
		return false;
	}

	// Throws by default, so any implementation that returns true from isAsync has to override this
	// as well.
	default void callAsync(Map<String, String[]> map, AsyncCallback<String> asyncCallback) {
		throw new UnsupportedOperationException();
	}

	// Uses the string form of the protocol constant, so two handlers serving the same constant
	// share a usage key.
	default String getUsageKey() {
		return handlesRequest().toString();
	}

	// Writes one info line holding the current user name, the runtime class of obj, the CRUD label
	// and the outcome. For example: "Permission check - User: u, Object: class ...Study, CRUD
	// Type: WRITE, Permitted: false". obj must be non-null because getClass is called on it.
	default void logPermissionCheck(Object obj, String crudType, boolean permitted) {
		String logStr = "Permission check - " + "User: " + PermissionsManager.get().getUserName() + ", Object: "
				+ obj.getClass().toString() + ", CRUD Type: " + crudType + ", Permitted: " + String.valueOf(permitted);
		Log.getInstance().logInfo(logStr);
	}

	// Returns {"studyNames": ...} with whatever ModelProvider lists. Any failure, including a
	// serialization failure, is reported with the same message.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetStudyNamesProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_study_names;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Map<String, Object> jsonMap = new HashMap<>();
				jsonMap.put("studyNames", ModelProvider.getInstance().getStudyNames());
				ObjectMapper mapper = new ObjectMapper();

				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable generate JSON for study data", ex);
			}
		}
	}

	// Serializes one study as a shallow map plus the requesting user's name under "clientId".
	// Other handlers call it with an empty map to get the selected study back after they change
	// something.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetStudyProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_study;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			Study study = null;

			try {
				// The named study is used only when a non-empty name is given. An absent key, a
				// null first value or "" all fall back to the selected study. So
				// studyName=["Gait"] calls getStudy("Gait"), while studyName=[""] uses the
				// selection. A present key with an empty array throws an index error, which goes
				// to the generic catch.
				if (parameterMap.containsKey("studyName")) {
					String studyName = parameterMap.get("studyName")[0];
					if (studyName == null || studyName.equals("")) {
						study = ModelProvider.getInstance().getSelectedStudy();
					} else {
						study = ModelProvider.getInstance().getStudy(studyName);
					}
				} else {
					study = ModelProvider.getInstance().getSelectedStudy();
				}
				// Every NullPointerException thrown in this block, not only one caused by a null
				// study, is reported with the retrieval message rather than the JSON message.
				Map<String, Object> jsonMap = study.generateShallowMap();
				jsonMap.put("clientId", PermissionsManager.get().getUserName());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (NullPointerException ex) {
				// The study object may be null.
				throw new ModelProtocolException("Unable to retrieve study data", ex);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to generate JSON data.", ex);
			}

		}
	}

	// Reports the selected study's test types under "testTypes" and its test sequences under
	// "testSequences". Both helpers receive the study as it is, so a missing selection is left for
	// them to handle.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetSupportedTestTypesProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_supported_test_types;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Study study = ModelProvider.getInstance().getSelectedStudy();
				Map<String, Object> exportMap = new HashMap<>();
				exportMap.put("testTypes", TestTypesUtil.getTestTypesAsMap(study, false));
				exportMap.put("testSequences", TestSequenceUtil.getTestSequences(study));

				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(exportMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable get supported test types and conditions.", ex);
			}
		}
	}

	// Builds one response with four parts: metric definitions keyed by test name, metric groups,
	// the norm store and the default norm assignments.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetMetricDefinitionsProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_metric_definitions_and_norms;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Map<String, Object> defsAndNorms = new HashMap<>();
				Map<String, Object> allDefs = new HashMap<>();
				// Takes the names of the non-deleted TestDefinition objects in the
				// TransformManager collection and removes repeats. For example, definitions named
				// TUG, TUG and Sway give [TUG, Sway].
				List<String> testNames = TransformManager.get().getCollection(TestDefinition.class).stream()
						.filter(d -> !d.provideDeleted()).map(d -> d.getTestName()).distinct()
						.collect(Collectors.toList());
				// The built-in type names are appended without a second distinct pass, so a name
				// can occur twice in the list. allDefs is a map, so the second pass for that name
				// only replaces the entry with an equal lookup result.
				testNames.addAll(TestTypesUtil.getTestTypes());
				// Each name gets a fresh list copied from ModelProvider, so the map never holds
				// the provider's own list object. If the provider returns null, the for-each
				// throws and the whole request fails.
				for (String name : testNames) {
					List<MetricDefinition> metricDefs = new ArrayList<>();
					List<MetricDefinition> defs = ModelProvider.getInstance().getMetricDefinitions(name);
					for (MetricDefinition def : defs) {
						metricDefs.add(def);
					}
					allDefs.put(name, metricDefs);
				}
				defsAndNorms.put("metricGroups", MetricDefinitionsUtil.getMetricGroups());
				defsAndNorms.put("metricDefs", allDefs);
				defsAndNorms.put("metricNorms", MetricNorm.getNormStore());
				defsAndNorms.put("defaultNorms", TestTypesUtil.getDefaultNormsAssignments());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(defsAndNorms);
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to retrieve metric lists for tests.", e);
			}
		}
	}

	// Returns the JSON map of the selected study's definition for a test type and condition name.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetTestDefinitionProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_test_definition;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			// Both parameters are read before any try block, so a missing name escapes as an
			// unchecked exception and not as ModelProtocolException.
			String testType = parameterMap.get("testType")[0];
			String conditionName = parameterMap.get("conditionName")[0];

			TestDefinition testDef = null;
			// Separate try blocks keep lookup failures apart from serialization failures. If the
			// lookup returns null, the NullPointerException from generateJsonMap is reported with
			// the JSON message.
			try {
				testDef = TestTypesUtil.getTestDefinition(ModelProvider.getInstance().getSelectedStudy(), testType,
						conditionName);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to find test definition", ex);
			}
			try {
				Map<String, Object> jsonMap = testDef.generateJsonMap();
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to generate JSON for test definition", ex);
			}
		}
	}

	// Looks up a subject by its id pair and returns its full JSON map, with metrics included in
	// metadata and "clientId" added. A non-numeric id fails Long.parseLong; the stack trace is
	// printed and the error wrapped.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetStudySubjectProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_study_subject;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				long id = Long.parseLong(parameterMap.get("id")[0]);
				long localId = Long.parseLong(parameterMap.get("localId")[0]);

				StudySubject subject = ModelProvider.getInstance().getStudySubject(id, localId);
				ExportOptions exportOptions = new ExportOptions();
				exportOptions.setIncludeMetricsInMetadata(true);

				Map<String, Object> jsonMap = subject.generateJsonMap(true, exportOptions);
				jsonMap.put("clientId", PermissionsManager.get().getUserName());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new ModelProtocolException("Unable to retrieve subject", ex);
			}
		}
	}

	// Looks up a trial by id and localId and returns its JSON with metrics included in metadata.
	// The boxed values from Long.valueOf are unboxed to long.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetTrialProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_trial;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				long id = Long.valueOf(parameterMap.get("id")[0]);
				long localId = Long.valueOf(parameterMap.get("localId")[0]);

				Trial trial = ModelProvider.getInstance().getTrial(id, localId);
				ExportOptions exportOptions = new ExportOptions();
				exportOptions.setIncludeMetricsInMetadata(true);

				Map<String, Object> jsonMap = trial.generateJsonMap(exportOptions);
				jsonMap.put("clientId", PermissionsManager.get().getUserName());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				// Only the direct cause is tested. An InvocationException, GWT's RPC failure type,
				// nested more deeply gets the generic trial message instead of the online hint.
				if (ex.getCause() instanceof InvocationException) {
					throw new ModelProtocolException(
							"Unable retrieve metrics from the Mobility Exchange server. Make sure you are online.",
							ex);
				}
				throw new ModelProtocolException("Unable retrieve trial data.", ex);
			}
		}
	}

	// Selects a session by id pair and returns null, so the caller receives no body.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class SetSelectedSessionProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_selected_session;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Long id = Long.valueOf(parameterMap.get("id")[0]);
				Long localId = Long.valueOf(parameterMap.get("localId")[0]);
				ModelProvider.getInstance().setSelectedSession(id, localId);
				return null;
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable set selected Session.", ex);
			}
		}
	}

	// Serializes the selected trial with default ExportOptions. Unlike GetTrialProtocolHandler, it
	// does not ask for metrics in metadata.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetSelectedTrialProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_selected_trial;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Trial trial = ModelProvider.getInstance().getSelectedTrial();
				ExportOptions exportOptions = new ExportOptions();

				Map<String, Object> jsonMap = trial.generateJsonMap(exportOptions);
				jsonMap.put("clientId", PermissionsManager.get().getUserName());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (NullPointerException ex) {
				// The selected trial may be null.
				throw new ModelProtocolException("Unable to retrieve trial results", ex);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable generate JSON for trial results", ex);
			}
		}
	}

	// Appends the "notes" text to the selected session's notes and returns the session's full
	// JSON.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class AppendSessionNotesProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.append_session_notes;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String newNotes = parameterMap.get("notes")[0];
				Session session = ModelProvider.getInstance().getSelectedSession();
				String oldNotes = session.getNotes();
				// concat adds no separator, so old notes "a" and new "b" become "ab". If the
				// session has null notes, concat throws and the request is wrapped as a failure.
				session.setNotes(oldNotes.concat(newNotes));

				ExportOptions exportOptions = new ExportOptions();
				exportOptions.setIncludeMetricsInMetadata(true);

				Map<String, Object> jsonMap = session.generateJsonMap(true, exportOptions);
				jsonMap.put("clientId", PermissionsManager.get().getUserName());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to append notes to session.", ex);
			}
		}
	}

	// Replaces, rather than appends to, the selected trial's notes and echoes the trial back with
	// default export options.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class SetSelectedTrialNotesProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_selected_trial_notes;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String newNotes = parameterMap.get("notes")[0];
				Trial trial = ModelProvider.getInstance().getSelectedTrial();
				trial.setNotes(newNotes);

				ExportOptions exportOptions = new ExportOptions();

				Map<String, Object> jsonMap = trial.generateJsonMap(exportOptions);
				jsonMap.put("clientId", PermissionsManager.get().getUserName());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable save notes for trial", ex);
			}
		}
	}

	// Selects a subject by id pair. It then makes sure that subject has an "Ad-Hoc" session
	// selected, or creates one if the user is allowed to.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class SetSelectedSubjectProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_selected_study_subject;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Long id = Long.valueOf(parameterMap.get("id")[0]);
				Long localId = Long.valueOf(parameterMap.get("localId")[0]);
				ModelProvider.getInstance().setSelectedStudySubject(id, localId);

				// Add/select an ad-hoc session
				StudySubject selectedStudySubject = ModelProvider.getInstance().getSelectedStudySubject();
				if (selectedStudySubject != null) {

					// Look for existing ad-hoc session and select it if present
					boolean adHocSessionFound = false;
					List<Session> sessions = selectedStudySubject.provideSessions();
					// The first session in provideSessions order whose type is exactly "Ad-Hoc" is
					// selected, and the loop stops there. Later matches are ignored.
					for (Session session : sessions) {
						if (session.getType().equals("Ad-Hoc")) {
							adHocSessionFound = true;
							ModelProvider.getInstance().setSelectedSession(session);
							break;
						}
					}

					if (!adHocSessionFound) {
						// Add Session if one is not found
						ObjectPermissions annotation = Reflections.at(Session.class)
								.annotation(ObjectPermissions.class);
						// The subject is pushed as creation parent so the permission check judges
						// a new Session as a child of this subject. The pop in finally keeps
						// LooseContext balanced even if the check throws.
						LooseContext.pushWithKey(PermissionsManager.CONTEXT_CREATION_PARENT, selectedStudySubject);
						try {
							// The check runs against a fresh, unsaved Session using the create
							// permission from Session's ObjectPermissions annotation. It is only a
							// probe; the session is actually made by addSession, with empty notes
							// and "Ad-Hoc".
							boolean hasPermission = PermissionsManager.get().isPermitted(new Session(), annotation.create());
							if (hasPermission) {
				                ModelProvider.getInstance().addSession(selectedStudySubject, "", "Ad-Hoc", false);
							}
						} finally {
							LooseContext.pop();
						}
					}
				}
				return null;
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to set selected subject", ex);
			}
		}
	}

	// Sets a named property on the selected study, but only if the user holds the study's write
	// permission. It returns null in every case that doesn't throw, so the caller cannot tell a
	// refused write from a saved one except through the log.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class SetStudyPropertyProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_study_property;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			// There is no try block here, so a missing parameter or a failing check escapes as an
			// unchecked exception instead of ModelProtocolException.
			String name = parameterMap.get("name")[0];
			String value = parameterMap.get("value")[0];

			Study study = ModelProvider.getInstance().getSelectedStudy();
			if (study == null) {
				return null;
			}
			// The required permission is the write() value of the ObjectPermissions annotation on
			// the Study class. The outcome is logged as "WRITE" before it is acted on.
			Permission permission = ((ObjectPermissions) Reflections.at(Study.class)
					.annotation(ObjectPermissions.class)).write();
			boolean permitted = PermissionsManager.get().isPermitted(study, permission);
			logPermissionCheck(study, "WRITE", permitted);
			if (permitted) {
				ModelProvider.getInstance().setStudyProperty(study, name, value);
			}
			return null;
		}
	}

	// Returns a named property of the selected study as JSON, or null when that property has no
	// value.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetStudyPropertyProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_study_property;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Study study = ModelProvider.getInstance().getSelectedStudy();
				String name = parameterMap.get("name")[0];
				String propertyValue = study.properties().providePropertyValue(name);
				if (propertyValue == null) {
					return null;
				}
				// A StudyProperty is built from the name and value only so that its
				// generateJsonMap gives the response shape. With no selected study, the earlier
				// properties() call throws and the error is wrapped.
				StudyProperty placeholder = new StudyProperty(name, propertyValue);
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(placeholder.generateJsonMap());
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to retrieve study property.", e);
			}
		}
	}

	// Updates the selected study's name and description through the provider, then serializes the
	// returned study in full with metrics and "clientId".
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class EditSelectedStudyHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.edit_selected_study;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String name = parameterMap.get("name")[0];
				String description = parameterMap.get("description")[0];

				Study study = ModelProvider.getInstance().editSelectedStudy(name, description);
				ExportOptions exportOptions = new ExportOptions();
				exportOptions.setIncludeMetricsInMetadata(true);

				Map<String, Object> jsonMap = study.generateJsonMap(true, exportOptions);
				jsonMap.put("clientId", PermissionsManager.get().getUserName());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to edit selected study", ex);
			}
		}
	}

	// Edits a subject identified by id and localId. The response holds the selected study's
	// shallow map under "study" and the subject's full map under "subject", each with its own
	// "clientId".
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class EditStudySubjectProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.edit_study_subject;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				long id = Long.valueOf(parameterMap.get("id")[0]);
				long localId = Long.valueOf(parameterMap.get("localId")[0]);

				String publicId = parameterMap.get("publicId")[0];
				String firstName = parameterMap.get("firstName")[0];
				String lastName = parameterMap.get("lastName")[0];
				// Height is optional: an absent key or "" leaves 0. For example, height=["172"]
				// gives 172, while a non-integer text throws NumberFormatException and fails the
				// whole edit.
				Integer height = 0;
				if (parameterMap.get("height") != null && !parameterMap.get("height")[0].equals("")) {
					height = Integer.parseInt(parameterMap.get("height")[0]);

				}
				GenderType gender = GenderType.Unspecified;

				// Gender stays Unspecified when the key is absent. Otherwise valueOf needs the
				// exact, case-sensitive constant name, and any other text throws
				// IllegalArgumentException.
				if (parameterMap.get("gender") != null) {
					gender = GenderType.valueOf(parameterMap.get("gender")[0]);
				}
				Date dateOfBirth = null;
				// The dob key must be present, but its value may be empty, which leaves
				// dateOfBirth null. Non-empty text must match the pattern parseDate accepts.
				String dob = parameterMap.get("dob")[0];
				if (dob != null && !dob.isEmpty()) {
					dateOfBirth = ModelProtocolHelper.parseDate(dob);
				}
				String notes = parameterMap.get("notes")[0];

				// Always yields all nine constraint entries, with 0.0 for any that are not
				// supplied.
				Map<String, Double> constraints = ModelProtocolHelper.getBiophysicalConstraints(parameterMap);

				StudySubject subject = ModelProvider.getInstance().editStudySubject(id, localId, publicId, firstName,
						lastName, height, dateOfBirth, notes, gender, constraints);

				Study study = ModelProvider.getInstance().getSelectedStudy();
				Map<String, Object> jsonMap = new HashMap<>();
				Map<String, Object> studyMap = study.generateShallowMap();
				studyMap.put("clientId", PermissionsManager.get().getUserName());
				jsonMap.put("study", studyMap);
				ExportOptions exportOptions = new ExportOptions();
				exportOptions.setIncludeMetricsInMetadata(true);

				Map<String, Object> subjectMap = subject.generateJsonMap(true, exportOptions);
				subjectMap.put("clientId", PermissionsManager.get().getUserName());
				jsonMap.put("subject", subjectMap);
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to edit subject", ex);
			}
		}
	}

	// Deletes a session by id pair, then returns the selected subject's full JSON.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class DeleteSessionProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.delete_session;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Long id = Long.valueOf(parameterMap.get("id")[0]);
				Long localId = Long.valueOf(parameterMap.get("localId")[0]);
				ModelProvider.getInstance().deleteSession(id, localId);
				// The subject is read after the delete. If nothing is selected, the deletion has
				// already happened when the NullPointerException is wrapped.
				StudySubject subject = ModelProvider.getInstance().getSelectedStudySubject();
				ExportOptions exportOptions = new ExportOptions();
				exportOptions.setIncludeMetricsInMetadata(true);

				Map<String, Object> jsonMap = subject.generateJsonMap(true, exportOptions);
				jsonMap.put("clientId", PermissionsManager.get().getUserName());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to delete trial.", ex);
			}
		}
	}

	// Same flow as session deletion: delete the trial by id pair, then serialize the selected
	// subject with metrics.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class DeleteTrialProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.delete_trial;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Long id = Long.valueOf(parameterMap.get("id")[0]);
				Long localId = Long.valueOf(parameterMap.get("localId")[0]);
				ModelProvider.getInstance().deleteTrial(id, localId);
				StudySubject subject = ModelProvider.getInstance().getSelectedStudySubject();
				ExportOptions exportOptions = new ExportOptions();
				exportOptions.setIncludeMetricsInMetadata(true);

				Map<String, Object> jsonMap = subject.generateJsonMap(true, exportOptions);
				jsonMap.put("clientId", PermissionsManager.get().getUserName());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to delete trial.", ex);
			}
		}
	}

	// Deletes whatever trial is selected and returns null.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class DeleteSelectedTrialProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.delete_selected_trial;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				ModelProvider.getInstance().deleteSelectedTrial();

				return null;
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to delete current trial.", ex);
			}
		}
	}

	// Deletes a calibration trial after detaching every trial that names it as partner, then
	// returns the selected subject's JSON.
	@Reflected
    @Registration({ ModelProtocolHandler.class})
    public static class DeleteCalibrationTrialHandler implements ModelProtocolHandler {
        @Override
        public ModelProtocol handlesRequest(){ return ModelProtocol.delete_calibration;}

        @Override
        public String processRequest(Map<String,String[]> parameterMap) throws ModelProtocolException{
            try {
                Long id = Long.valueOf(parameterMap.get("id")[0]);
                Long localId = Long.valueOf(parameterMap.get("localId")[0]);
                Trial calibration = ModelProvider.getInstance().getTrial(id,localId);
                Set<Trial> partnerTrials = calibration.getPartnerTrials();
                // The subject is captured before the deletion, so the response reflects the
                // selection as it stood when the request began.
                StudySubject subject = ModelProvider.getInstance().getSelectedStudySubject();
                // Each partner's link is cleared before the delete, so no remaining trial points
                // at the removed calibration.
                partnerTrials.stream().forEach(d -> d.setPartnerTrial(null));
                ModelProvider.getInstance().deleteTrial(calibration);

                ExportOptions exportOptions = new ExportOptions();
                exportOptions.setIncludeMetricsInMetadata(true);

                Map<String,Object> jsonMap = subject.generateJsonMap(true,exportOptions);
                jsonMap.put("clientId",PermissionsManager.get().getUserName());

                ObjectMapper mapper = new ObjectMapper();
                return mapper.writeValueAsString(jsonMap);
            }catch (Exception e){
                throw new ModelProtocolException("Failed to complete deletion of calibration recording.",e);
            }
        }
    }

	// Deletes a subject by id pair, then returns the selected study through
	// GetStudyProtocolHandler. Exceptions from that final call are not rewrapped.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class DeleteStudySubjectProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.delete_study_subject;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				ModelProvider.getInstance().deleteStudySubject(Long.valueOf(parameterMap.get("id")[0]),
						Long.valueOf(parameterMap.get("localId")[0]));
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to delete subject", ex);
			}
			return new GetStudyProtocolHandler().processRequest(new HashMap<>());
		}
	}

	// Deletes a study by its name and returns null.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class DeleteStudyProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.delete_study;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String name = parameterMap.get("name")[0];
				ModelProvider.getInstance().deleteStudy(name);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to delete study.", ex);
			}
			return null;
		}
	}

	// Deletes a test condition from the selected study and its test sequences, refusing when any
	// trial uses that definition. It then returns the selected study.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class DeleteTestDefinitionProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.delete_test_definition;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String testType = parameterMap.get("testName")[0];
				String condition = parameterMap.get("conditionName")[0];
				Study study = ModelProvider.getInstance().getSelectedStudy();
				TestDefinition definition = TestTypesUtil.getTestDefinition(study, testType, condition);
				// The refusal thrown here is caught by the catch below and rewrapped with the
				// generic message, keeping the refusal as its cause. A null definition also fails
				// here and is wrapped the same way.
				if (definition.provideTrials().size() > 0) {
					throw new ModelProtocolException(
							"Unable to delete the condition for test.\nTrials with this condition exist.");
				}
				// The definition was fetched before deletion, so the sequence update still
				// receives the removed definition object.
				ModelProvider.getInstance().deleteTestCondition(testType, condition);
				TestSequenceUtil.updateTestSequenceDeleteTest(study, definition);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to delete condition for test.", ex);
			}
			return new GetStudyProtocolHandler().processRequest(new HashMap<>());
		}
	}

	// Primes the provider for a new recording: it sets the partner trial from the calibrationId
	// pair, then the selected test and condition names. All four parameters are required, and it
	// returns null.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class SetTestNameAndConditionProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_test_and_condition;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String testName = parameterMap.get("testName")[0];
				String conditionName = parameterMap.get("conditionName")[0];
				long partnerId = Long.parseLong(parameterMap.get("calibrationId")[0]);
				long partnerLocalId = Long.parseLong(parameterMap.get("calibrationLocalId")[0]);
				ModelProvider provider = ModelProvider.getInstance();
				provider.setCurrentPartnerTrial(provider.getTrial(partnerId, partnerLocalId));
				provider.setSelectedTest(testName);
				provider.setSelectedCondition(conditionName);
				return null;
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to set test and condition names", ex);
			}
		}
	}

	// Sets a trial's confirmation status, status text and notes. All parameters are parsed and the
	// enum name validated before any setter runs, so a bad value leaves the trial unchanged.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class SetTrialConfirmationStatusHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_trial_confirmation_status;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				long id = Long.valueOf(parameterMap.get("id")[0]);
				long localId = Long.valueOf(parameterMap.get("localId")[0]);
				String trialNotes = parameterMap.get("trialNotes")[0];
				Trial.TrialConfirmationStatus confirmationStatus = Trial.TrialConfirmationStatus
						.valueOf(parameterMap.get("confirmationStatus")[0]);
				String confirmationStatusString = parameterMap.get("confirmationStatusString")[0];

				Trial trial = ModelProvider.getInstance().getTrial(id, localId);
				trial.setConfirmationStatus(confirmationStatus);
				trial.setConfirmationStatusString(confirmationStatusString);
				trial.setNotes(trialNotes);
				return null;
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to set confirmation status for trial.", ex);
			}
		}
	}

	// Replaces the notes of a trial found by id pair and returns it with metrics in metadata.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class SetTrialNotesProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_trial_notes;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Long id = Long.valueOf(parameterMap.get("id")[0]);
				Long localId = Long.valueOf(parameterMap.get("localId")[0]);
				String newNotes = parameterMap.get("notes")[0];
				Trial trial = ModelProvider.getInstance().getTrial(id, localId);
				trial.setNotes(newNotes);

				ExportOptions exportOptions = new ExportOptions();
				exportOptions.setIncludeMetricsInMetadata(true);

				Map<String, Object> jsonMap = trial.generateJsonMap(exportOptions);
				jsonMap.put("clientId", PermissionsManager.get().getUserName());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to save notes for trial.", ex);
			}
		}
	}

	// Moves a trial, named by trialId and trialLocalId, to the subject named by id and localId,
	// and returns the selected study.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ChangeTrialSubjectProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.change_trial_study_subject;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				ModelProvider provider = ModelProvider.getInstance();
				Trial trial = provider.getTrial(Long.valueOf(parameterMap.get("trialId")[0]),
						Long.valueOf(parameterMap.get("trialLocalId")[0]));
				StudySubject subject = provider.getStudySubject(Long.valueOf(parameterMap.get("id")[0]),
						Long.valueOf(parameterMap.get("localId")[0]));
				provider.changeTrialSubject(subject, trial);
				// For a "Calibration Pose" trial, each trial from providePartnerTrials follows it
				// to the new subject. Any other trial instead loses its own partner link, since
				// its partner may belong to another subject.
				if (trial.getTestName().equals("Calibration Pose")) {
					trial.providePartnerTrials().stream().forEach(d -> provider.changeTrialSubject(subject,d));
				} else {
					trial.setPartnerTrial(null);
				}
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to assign trial to the subject", ex);
			}
			return new GetStudyProtocolHandler().processRequest(new HashMap<>());
		}
	}

	// Passes the four id values in the order id, localId, sessionId, sessionLocalId to the
	// provider, then returns the selected study.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ChangeSessionSubjectProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.change_session_study_subject;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				ModelProvider.getInstance().changeSessionSubject(Long.valueOf(parameterMap.get("id")[0]),
						Long.valueOf(parameterMap.get("localId")[0]), Long.valueOf(parameterMap.get("sessionId")[0]),
						Long.valueOf(parameterMap.get("sessionLocalId")[0]));

			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to assign trial to the subject", ex);
			}
			return new GetStudyProtocolHandler().processRequest(new HashMap<>());
		}
	}

	// Reports whether the current user may create an object of a named class under a named parent,
	// as {"hasPermission":true} or {"hasPermission":false}.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class CheckCreatePermissionProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.check_create_permission;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			boolean hasPermission = false;
			VersionableEntity parentObject = null;
			Class<?> clazz = null;
			ObjectPermissions annotation = null;
			try {
				String parentClass = parameterMap.get("parentClass")[0];
				String objectClass = parameterMap.get("objectClass")[0];
				// The parent id pair is parsed even when parentClass is "null", so both values
				// must always be numeric.
				long parentId = Long.parseLong(parameterMap.get("parentId")[0]);
				long parentLocalId = Long.parseLong(parameterMap.get("parentLocalId")[0]);

				// Simple class names are resolved inside the persistent package, so "Session"
				// means the Session class there.
				objectClass = "com.zalrito.mobilitylab.cs.persistent." + objectClass;
				clazz = Reflections.forName(objectClass);
				annotation = (ObjectPermissions) Reflections.at(clazz).annotation(ObjectPermissions.class);

				// a parent class of "null" means the object has no creation parent
				if (!parentClass.equals("null")) {
					parentClass = "com.zalrito.mobilitylab.cs.persistent." + parentClass;
					Class<?> parentClazz = Reflections.forName(parentClass);
					// The parent instance is made only to get its class for the object-store
					// lookup. The stored object with that class and id pair becomes the creation
					// parent.
					VersionableEntity parentClassInst = (VersionableEntity) Reflections.newInstance(parentClazz);
					parentObject = (VersionableEntity) TransformManager.get().getObjectStore()
							.getObject(parentClassInst.getClass(), parentId, parentLocalId);
				}
			} catch (Exception ex) {
				throw new ModelProtocolException("Failed to retrieve permissions for create action.", ex);
			}
			try {
				// A null parent is pushed as well, so the check always sees an explicit parent
				// key. The pop in finally matches this push on every path.
				LooseContext.pushWithKey(PermissionsManager.CONTEXT_CREATION_PARENT, parentObject);
				VersionableEntity obj = (VersionableEntity) Reflections.newInstance(clazz);
				hasPermission = PermissionsManager.get().isPermitted(obj, annotation.create());
				logPermissionCheck(obj, "CREATE", hasPermission);
				// The JSON is built by string concatenation rather than ObjectMapper. This is
				// enough because the only variable part is a boolean.
				return "{\"hasPermission\":" + String.valueOf(hasPermission) + "}";
			} catch (Exception ex) {
				throw new ModelProtocolException("Failed to retrieve permissions for create action.", ex);
			} finally {
				LooseContext.pop();
			}
		}
	}

	// Creates a session for a subject and returns its full JSON with metrics.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class AddSessionProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.add_session;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			// provide default to selected subject if no parent parameters passed
			ModelProvider provider = ModelProvider.getInstance();
			// Defaults to the selected subject. It is replaced only when both studySubjectId and
			// studySubjectLocalId are present.
			StudySubject subject = provider.getSelectedStudySubject();
			try {
				if (parameterMap.get("studySubjectId") != null && parameterMap.get("studySubjectLocalId") != null) {
					Long id = Long.valueOf(parameterMap.get("studySubjectId")[0]);
					Long localId = Long.valueOf(parameterMap.get("studySubjectLocalId")[0]);
					subject = provider.getStudySubject(id, localId);
				}

				Session session;
				// With a "name" parameter, the four-argument addSession receives notes, name and
				// false. Without one, the two-argument form takes only notes. "notes" is required
				// in both branches.
				if (parameterMap.get("name") != null) {
					session = provider.addSession(subject, parameterMap.get("notes")[0], parameterMap.get("name")[0],
							false);
				}
				else {
				    session = provider.addSession(subject, parameterMap.get("notes")[0]);
				}

				ExportOptions exportOptions = new ExportOptions();
				exportOptions.setIncludeMetricsInMetadata(true);

				Map<String, Object> jsonMap = session.generateJsonMap(true, exportOptions);
				jsonMap.put("clientId", PermissionsManager.get().getUserName());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to delete trial.", ex);
			}
		}
	}

	// Looks up a study by id pair, not the selection, and lists each membership's JSON map under
	// "studyUsers" in provideMembers order.
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetStudyUsers implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_study_users;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				long id = Long.parseLong(parameterMap.get("id")[0]);
				long localId = Long.parseLong(parameterMap.get("localId")[0]);

				Study study = ModelProvider.getInstance().getStudy(id, localId);

				Map<String, Object> jsonMap = new HashMap<>();
				List<Map<String, Object>> userList = new ArrayList<>();
				List<StudyMembership> members = study.provideMembers();
				members.stream().forEach(d -> {
					userList.add(d.generateJsonMap());
				});

				jsonMap.put("studyUsers", userList);

				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to retrieve list of study users.", ex);
			}
		}
	}

	// Checked exception for date parsing failures, separate from java.text.ParseException. Being
	// declared in an interface, it is implicitly public and static.
	class ParseException extends Exception {
		private static final long serialVersionUID = 1L;

		public ParseException(String arg0) {
			super(arg0);
		}
	}

	// Static helpers used when editing a subject. As a class declared in an interface, it is
	// implicitly public and static.
	class ModelProtocolHelper {
		/**
		 * The nine parameter names read as biophysical constraints, filled by an instance
		 * initializer of an anonymous ArrayList subclass. Their order fixes the order in which
		 * getBiophysicalConstraints fills its map.
		 */
		final static ArrayList<String> CONSTRAINTS = new ArrayList<String>() {
			{
				add("ankleHeight");
				add("kneeHeight");
				add("fingertipsHeight");
				add("wristHeight");
				add("waistHeight");
				add("elbowHeight");
				add("chestHeight");
				add("shoulderHeight");
				add("headHeight");
			}
		};

		/**
		 * Returns one entry for each of the nine names. A missing, null or empty value becomes
		 * 0.0, and any other text goes through Double.parseDouble. So kneeHeight=["48.5"] gives
		 * 48.5 and an absent headHeight gives 0.0. Non-numeric text throws NumberFormatException
		 * to the caller.
		 */
		public static Map<String, Double> getBiophysicalConstraints(Map<String, String[]> parameterMap) {
			Map<String, Double> constraintMap = new HashMap<>();
			CONSTRAINTS.stream().forEach(d -> {
				if (parameterMap.get(d) != null && parameterMap.get(d)[0] != null && !parameterMap.get(d)[0].equals("")) {
					constraintMap.put(d, Double.parseDouble(parameterMap.get(d)[0]));
				}
				else {
					constraintMap.put(d, 0d);
				}
			});
			return constraintMap;
		}

		/**
		 * Parses a date in the form yyyy-MM-d, using the UTC date formatter's time
		 * zone.
		 * 
		 * @param strDate
		 * @throws ParseException
		 */
		public static Date parseDate(String strDate) throws ParseException {
			// A new formatter per call means no SimpleDateFormat instance is shared between
			// callers. When parsing, the count of d letters is ignored, so one- and two-digit days
			// are both accepted.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-d");
			// Takes the formatter's time zone from the registered UtcDateFormatter implementation,
			// so the parsed day starts at midnight in that zone.
			Registry.impl(UtcDateFormatter.class).setDateFormatterTz(simpleDateFormat);
			
			try {
				// DateFormat.parse reads from the start of the text and may stop early, so
				// trailing characters after a valid date are ignored. The formatter is lenient by
				// default, so out-of-range fields roll over instead of failing.
				Date d = simpleDateFormat.parse(strDate);
				return d;
			} catch (Exception e) {
				// Every failure is reported with the input text in the message, and the original
				// exception is not attached as cause.
				throw new ParseException("Unparseable date - " + strDate);
			}
		}
	}
}
