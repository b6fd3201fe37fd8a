/*
 * Serves as the one application-wide access point to the study data model. A subclass registers
 * itself once through registerInstance, which runs init to create the ModelState holding current
 * selections and default names; callers then reach the provider through getInstance. Create
 * methods build domain objects through TransformManager and link them to their parents. Delete
 * methods only set the deleted flag, and trials also flag their DataUpload. Lookups go through the
 * object store by id and local id, and list queries copy collections, drop flagged entities and
 * sort them with the nested comparators, which the nested providers turn into arrays. Several add
 * methods also update the selection in ModelState, so code reading the getSelected methods sees
 * the newest object.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.spi.ObjectStore;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;
import com.zalrito.mobilitylab.cs.models.MatlabMetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Subject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Subclasses supply getTimezoneLocale and the six-argument setTrialStatus, and must call
 * registerInstance before anything uses getInstance or the state-backed methods.
 */
public abstract class ModelProvider {
	/**
	 * Set once by registerInstance; a second registration throws, so the first registered instance
	 * stays in place for the rest of the run.
	 */
	protected static ModelProvider _instance;

	

	/**
	 * Orders sessions by start date, earliest first, and puts undated sessions after all dated
	 * ones. Two undated sessions fall back to the entity comparator, so they still get a definite
	 * order. Example: a dated session against an undated one returns -1, and the undated one
	 * against the dated one returns 1.
	 */
	public class SessionByDate implements Comparator<Session> {
		public int compare(Session session1, Session session2) {
			Date date1 = session1.getStartDate();
			Date date2 = session2.getStartDate();
			if (date1 == null) {
				if (date2 == null) {
					return Entity.EntityComparator.INSTANCE.compare(session1,
							session2);
				}
				return 1;
			} else if (date2 == null) {
				return -1;
			}
			int sdif = date1.compareTo(date2);
			return sdif;
		}
	}

	/**
	 * Compares studies by name with String.compareTo, so the order is case-sensitive (upper-case
	 * letters sort before lower-case ones) and both names must be non-null.
	 */
	public class StudyByName implements Comparator<Study> {
		public StudyByName() {
		}

		public int compare(Study study1, Study study2) {
			String name1 = study1.getName();
			String name2 = study2.getName();
			int sdif = name1.compareTo(name2);
			return sdif;
		}
	}

	/**
	 * Orders study subjects by public ID with case-sensitive String.compareTo; both IDs must be
	 * non-null.
	 */
	public class StudySubjectByPublicID implements Comparator<StudySubject> {
		public StudySubjectByPublicID() {
		}

		public int compare(StudySubject studySubject1, StudySubject studySubject2) {
			String publicId1 = studySubject1.getPublicID();
			String publicId2 = studySubject2.getPublicID();
			int sdif = publicId1.compareTo(publicId2);
			return sdif;
		}
	}

	/**
	 * Orders study subjects by creation date, earliest first; unlike SessionByDate there is no
	 * null handling, so both dates must be set.
	 */
	public class StudySubjectByDate implements Comparator<StudySubject> {
		public StudySubjectByDate() {
		}

		public int compare(StudySubject studySubject1, StudySubject studySubject2) {
			Date date1 = studySubject1.getCreationDate();
			Date date2 = studySubject2.getCreationDate();
			int sdif = date1.compareTo(date2);
			return sdif;
		}
	}

	/**
	 * Orders subjects by last name with case-sensitive String.compareTo; last names must be
	 * non-null.
	 */
	public class SubjectByLastName implements Comparator<Subject> {
		public SubjectByLastName() {
		}

		public int compare(Subject subject1, Subject subject2) {
			String name1 = subject1.getLastName();
			String name2 = subject2.getLastName();
			int sdif = name1.compareTo(name2);
			return sdif;
		}
	}

	/**
	 * Same rule as SessionByDate, applied to the trial's date: dated trials come first, earliest
	 * first, and two undated trials fall back to the entity comparator.
	 */
	public class TrialByRecordDate implements Comparator<Trial> {
		public TrialByRecordDate() {
		}

		public int compare(Trial trial1, Trial trial2) {
			Date date1 = trial1.getDate();
			Date date2 = trial2.getDate();
			if (date1 == null) {
				if (date2 == null) {
					return Entity.EntityComparator.INSTANCE.compare(trial1,
							trial2);
				}
				return 1;
			} else if (date2 == null) {
				return -1;
			}
			int sdif = date1.compareTo(date2);
			return sdif;
		}

	}

	/**
	 * Removes from the given list, in place, every trial that fails one of the active criteria,
	 * and returns that same list, so the caller's list is changed. A null or empty string, or a
	 * null date, turns that criterion off. Each removal is followed by continue, so a trial is
	 * removed at most once and later checks never see it.
	 */
	public static List<Trial> filterTrials(ArrayList<Trial> trials,
			String sessionType, String testType,
			String conditionType, Date startDate, Date endDate) {
		// The iterator's own remove is used so elements can be dropped while walking the list
		// without a ConcurrentModificationException.
		Iterator<Trial> it = trials.iterator();
		while (it.hasNext()) {
			Trial trial = it.next();
			// check  session type
			if(sessionType != null && !sessionType.isEmpty()){
			// Session type is matched exactly, case included, against the session's type field;
			// the trial must have a session with a non-null type.
			if(!trial.getSession().getType().equals(sessionType)){
				it.remove();
				continue;
			}
			}
			// check if correct test type if one exists
			if (testType != null && !testType.isEmpty()) {
				// Matches on test name alone, regardless of condition.
				if (!trial.getTestDefinition().getTestName().equals(testType)) {
					it.remove();
					continue;
				}
			}

			// The label is built the same way a test is shown with its condition. Example: test
			// "Walk" with condition "default" gives "Walk", while condition "Fast" gives "Walk
			// (Fast)"; conditionType must be given in that form to match.
			if (conditionType != null && !conditionType.isEmpty()) {
				String testName = trial.getTestDefinition().getTestName();
				String conditionName = trial.getTestDefinition()
						.getConditionName();
				String testLabel = testName;
				if (!conditionName.equals("default"))
					testLabel += " (" + conditionName + ")";

				if (!testLabel.equals(conditionType)) {
					it.remove();
					continue;
				}
			}

			// check start date
			if (startDate != null && trial.getDate().before(startDate)) {
				it.remove();
				continue;
			}
			// check end date
			if (endDate != null && trial.getDate().after(endDate)) {
				// Both date bounds are inclusive, because before and after are strict comparisons;
				// a trial dated exactly at a bound is kept. Trials need a non-null date whenever a
				// bound is given.
				it.remove();
				continue;
			}

		}

		return trials;
	}

	/**
	 * Returns the registered instance. If none is registered, the assert throws AssertionError
	 * when assertions are enabled, and otherwise null is returned. Both this and registerInstance
	 * lock the class, so another thread cannot get the instance before init has finished.
	 */
	public static synchronized ModelProvider getInstance() {
		if (_instance != null) {
			return _instance;
		} else {
			assert false;
		}
		return null;
	}
	/**
	 * Public and non-final, so any code can reassign the folder name that getMonitorDataFolder
	 * returns.
	 */
	public static String MONITOR_DATA_FOLDER = "monitorData";
	public static String getMonitorDataFolder() {
    	return MONITOR_DATA_FOLDER;
    }
	/**
	 * Stores the instance first and then runs its init; every method that reads state needs init
	 * to have run.
	 */
	protected static synchronized void registerInstance(
			ModelProvider newInstance) {
		if (_instance != null)
			throw new RuntimeException("Registered more than once");
		_instance = newInstance;
		_instance.init();
	}

	/**
	 * Copies the collection into a new list and sorts it with the entity comparator; the input
	 * collection is left in its original order.
	 */
	public static <T extends Entity> List<T> sort(Collection<T> collection) {
		return sort(collection, new Entity.EntityComparator());
	}

	/**
	 * The comparator is raw, so nothing at compile time ties it to T; a comparator for an
	 * unrelated type fails with ClassCastException while sorting. Collections.sort is stable, so
	 * elements that compare equal keep their iteration order.
	 */
	public static <T extends Entity> List<T> sort(
			Collection<T> collection, Comparator comparator) {
		List<T> list = new ArrayList<T>(collection);
		Collections.sort(list, comparator);
		return list;
	}

	/**
	 * Created by init. It holds the selected study, subject, session, trial, test and condition,
	 * the default session and study names, and the calibration partner trial.
	 */
	protected ModelState state;

	/**
	 * Set by loadCompleted, cleared by loadIncompleted and read by isLoadCompleted.
	 */
	protected boolean loadComplete = false;
	
	protected List<Study> studiesList;
	
	/**
	 * Only set through setLoadException and read back through getLoadException.
	 */
	private Exception loadException;

	/**
	 * Each provider is an inner instance bound to this provider, so its array methods call this
	 * object's query methods.
	 */
	private ModelProvider.StudiesProvider studiesProvider = this.new StudiesProvider();
	private ModelProvider.SessionsProvider sessionsProvider = this.new SessionsProvider();
	private ModelProvider.SubjectsProvider subjectsProvider = this.new SubjectsProvider();
	private ModelProvider.StudySubjectsProvider studySubjectsProvider = this.new StudySubjectsProvider();
	private ModelProvider.TrialsProvider trialsProvider = this.new TrialsProvider();


	/**
	 * Orders test definitions by test name, then by condition name when the test names are equal;
	 * both names must be non-null.
	 */
	public class TestDefinitionByNameAndCondition implements Comparator<TestDefinition> {
		public int compare(TestDefinition testDefinition1, TestDefinition testDefinition2) {
			String testName1 = testDefinition1.getTestName();
			String testName2 = testDefinition2.getTestName();
			String conditionName1 = testDefinition1.getConditionName();
			String conditionName2 = testDefinition2.getConditionName();
			int sdif = testName1.compareTo(testName2);
			if (sdif == 0) {
				sdif = conditionName1.compareTo(conditionName2);
			}
			return sdif;
		}
	}
	public class SubjectsProvider {
		public Subject[] getSubjectsAsArray() {
			// getSubjects is called twice, once for the contents and once for the array size, and
			// each call queries and sorts again.
			return getSubjects().toArray(new Subject[getSubjects().size()]);
		}
	}
	public class TrialsProvider {
		public Trial[] getTrialsAsArray(Session session) {
			// Trials come out in getTrials order: persisted trials by id first, then unsaved
			// trials by local id.
			return getTrials(session).toArray(
					new Trial[getTrials(session).size()]);
		}
	}
	public class SessionsProvider {
		public Session[] getSessionsAsArray(StudySubject studySubject) {
			// Sessions come out in getSessions order, which uses the same id-then-local-id rule as
			// trials.
			return getSessions(studySubject).toArray(
					new Session[getSessions(studySubject).size()]);
		}
	}

	public class StudiesProvider {
		public Study[] getStudiesAsArray() {
			// Studies come out sorted by name, with deleted studies left out.
			return getStudies().toArray(new Study[getStudies().size()]);
		}

		/**
		 * Names are filled in getStudies order, so the array is sorted by name and has one entry
		 * per non-deleted study.
		 */
		public String[] getStudyNames() {
			List<Study> studies = getStudies();
			String[] studyNames = new String[studies.size()];
			int i = 0;
			for (Study s : getStudies()) {
				studyNames[i] = s.getName();
				i++;
			}
			return studyNames;
		}
	}

	public class StudySubjectsProvider {
		public StudySubject[] getStudySubjectsAsArray(Study study) {

			// Subjects come out sorted by public ID, as getStudySubjects returns them.
			return getStudySubjects(study).toArray(
					new StudySubject[getStudySubjects(study).size()]);
		}

		/**
		 * Public IDs are filled in getStudySubjects order, that is sorted by public ID.
		 */
		public String[] getSubjectIDs(Study study) {
			List<StudySubject> subjects = getStudySubjects(study);
			String[] subjectIDs = new String[subjects.size()];
			int i = 0;
			for (StudySubject s : subjects) {
				subjectIDs[i] = s.getPublicID();
				i++;
			}
			return subjectIDs;
		}
	}

	/**
	 * Looks up the named protocol in the session's study and creates one trial per iteration of
	 * each listed test, in protocol order. Example: a protocol listing test A with 2 iterations
	 * and then test B with 1 creates trials A, A, B. A null or empty name returns an empty list. A
	 * name that is given but not found is logged and returns null.
	 */
	public List<Trial> addSequenceToSession(Session session,
			String sequenceDefName) {
		List<Trial> addedTrials = new ArrayList<Trial>();
		ProtocolDefinition testSequenceDefinition = null;
		if (sequenceDefName != null && !sequenceDefName.isEmpty()) {
			testSequenceDefinition = TestSequenceUtil.getTestSequenceDefinition(session.getStudy(), sequenceDefName);
			
			if (testSequenceDefinition == null){
				Registry.impl(LoggingDelegate.class)
						.logError("Could not find matching session definition for session with name: "
								+ sequenceDefName);
				return null;
			}
			
		}
		
		if (testSequenceDefinition != null) {
			List<String> testNames = testSequenceDefinition.provideTestNames();
			List<String> conditionNames = testSequenceDefinition.provideTestConditions();
			List<Integer> iterations = testSequenceDefinition.provideTestIterations();
			for (int iTest = 0 ;  iTest < testNames.size() ; iTest ++) {
				String testName = testNames.get(iTest);
				// Test names, conditions and iteration counts are read with the same index, so the
				// three lists must have equal length.
				String conditionName = conditionNames.get(iTest);
				Integer nIterations = iterations.get(iTest);
				for (int iIteration = 0 ; iIteration < nIterations ; iIteration ++){
					// addTrialToSession returns null when no test definition can be obtained, and
					// that result is added to the list as returned. Each call also makes the new
					// trial the selected trial.
					Trial addedTrial = addTrialToSession(session, testName, conditionName);
					addedTrials.add(addedTrial);
				}
			}
			
			return addedTrials;
			
		} 
		return addedTrials;
	}
	
	public Session addSession(StudySubject studySubject, String notes) {
		// Creates a session with no protocol name and no trials, so its type becomes the default
		// session name.
		return addSession(studySubject, notes, "", false);
	}
	/**
	 * Creates the session, sets its type to the protocol name, adds the protocol's trials when
	 * asked, replaces a missing type with the default session name, and finally selects the
	 * session.
	 */
	public Session addSession(StudySubject studySubject,
						String notes, String sequenceDefName, boolean addTrials) {
						
		Session session = TransformManager.get().createDomainObject(
				Session.class);

		session.setNotes(notes);
		session.setType(sequenceDefName);
		session.setStudySubject(studySubject);

		// The type still holds the protocol name at this point, so trials are added before any
		// default is applied.
		if(addTrials)addSequenceToSession(session, sequenceDefName);
		// Only a null or empty protocol name is replaced; a non-empty name stays as the type even
		// when no trials were added.
		if (sequenceDefName == null || sequenceDefName.isEmpty())
			session.setType(state.getDefaultSessionName());

		setSelectedSession(session);
		return session;
	}

	/**
	 * Creates a study whose start and end dates are both the current time, with sites off, device
	 * allocation configurations allowed and site user qualification off. It adds a membership for
	 * the current user, selects the study and turns on annotations through a study property.
	 */
	public Study addStudy(String name, String description,
			boolean isResearchRelease) {

		Study study = TransformManager.get().createDomainObject(Study.class);
		study.setName(name);
		study.setDescription(description);
		study.setStartDate(new Date());
		study.setEndDate(new Date());
		study.setUsesSites(false);
		study.setAllowDeviceAllocationConfigurations(true);
		study.setRequireSiteUserQualification(false);
		MobilityLabUser user = MobilityLabObjects.current().getCurrentUser();

		// Only a current user whose id is not -1 gets a StudyMembership linking them to the new
		// study.
		if (user.getId() != -1) {
			StudyMembership memb = TransformManager.get().createDomainObject(
					StudyMembership.class);
			memb.setMobilityLabUser(MobilityLabObjects.current()
					.getCurrentUser());
			memb.setStudy(study);
		}
		
		setSelectedStudy(study);
		// The value is stored as the string "true" under the enableAnnotations key, through the
		// same path setStudyProperty always uses.
		setStudyProperty(study, "enableAnnotations", "true");
		
		return study;

	}

	/**
	 * Adds a study subject to the currently selected study. If no study is
	 * selected it is a no-op.
	 */
	public StudySubject addStudySubject(String publicId,
                          String first_name,
                          String last_name,
                          Integer height,
                          Date dob,
                          String notes,
                          StudySubject.GenderType gender,
                          Map<String,Double> constraints) {

		Study study = getSelectedStudy();
		if (study == null) {
			return null;
		}
		// Delegates to the longer overload with height -1 and both foot lengths 0. That overload
		// also creates the subject's default session and selects the subject. The height, names
		// and gender are then set from the arguments here.
		StudySubject studySubject = addStudySubject(study, publicId, dob,
				-1, 0d, 0d, notes, false);
		studySubject.setFirstName(first_name);
		studySubject.setLastName(last_name);
		studySubject.setHeight(height);
		studySubject.setGender(gender);
		
		// Each body measurement is read from the map by its key, so a key missing from a non-null
		// map sets that measurement to null. A null map leaves all measurements unchanged.
		if (constraints != null) {
			studySubject
					.setAnkleHeight(constraints.get("ankleHeight"));
			studySubject
					.setKneeHeight(constraints.get("kneeHeight"));
			studySubject
					.setWaistHeight(constraints.get("waistHeight"));
			studySubject
					.setFingertipsHeight(constraints.get("fingertipsHeight"));
			studySubject
					.setWristHeight(constraints.get("wristHeight"));
			studySubject
					.setElbowHeight(constraints.get("elbowHeight"));
			studySubject
					.setChestHeight(constraints.get("chestHeight"));
			studySubject
					.setShoulderHeight(constraints.get("shoulderHeight"));
			studySubject
					.setHeadHeight(constraints.get("headHeight"));
		}
		
		// Selected again here, although the overload has already selected the same subject.
		setSelectedStudySubject(studySubject);
		
		return studySubject;
	}

	/**
	 * Creates the study subject from the arguments and assigns a site when the study uses sites.
	 * It then links the subject to the study, selects it and gives it an initial session through
	 * addSession.
	 */
	public StudySubject addStudySubject(Study study, String publicId,
			Date dob, Integer height, Double footLength, Double footLength2,
			String notes, boolean isControl) {
		StudySubject subject = TransformManager.get().createDomainObject(
				StudySubject.class);
		subject.setPublicID(publicId);
		subject.setControl(isControl);
		subject.setDateOfBirth(dob);
		subject.setHeight(height);
		subject.setFootLength(footLength);
		subject.setFootLength2(footLength2);
		subject.setNotes(notes);
		if (study.usesSites()) {
			// the new subject belongs to the current user's site in this study
			MobilityLabUser user = (MobilityLabUser) PermissionsManager.get().getUser();
			Collection<StudyMembership> memberships = study.provideMembers();
			// Collects the distinct, non-null sites from the current user's memberships in this
			// study. Example: two memberships at the same site give one site, two different sites
			// throw, and no membership with a site passes an empty list to Ax.first.
			List<Site> sites = memberships.stream()
					.filter(sm -> Objects.equals(sm.getMobilityLabUser(), user))
					.map(StudyMembership::getSite).filter(Objects::nonNull)
					.distinct().collect(Collectors.toList());
			if (sites.size() > 1) {
				throw new RuntimeException(Ax.format(
						"Ambiguous site for newly created subject - could be any of %s",
						sites));
			}
			subject.setSite(Ax.first(sites));
		}
		subject.setStudy(study);
		setSelectedStudySubject(subject);
		// The protocol name is null, so the new session's type becomes the default session name;
		// addSession also selects that session.
		addSession(subject, "", null, false);
		return subject;
	}

	/**
	 * Creates a standalone Subject without selecting it or linking it to any study.
	 */
	public Subject addSubject(String lastName, String firstName, Date dob) {
		Subject subject = TransformManager.get().createDomainObject(
				Subject.class);
		subject.setLastName(lastName);
		subject.setFirstName(firstName);
		subject.setDateOfBirth(dob);

		return subject;
	}

	/**
	 * Adds a new condition to an existing test type in the selected study. The test name and start
	 * and end delays come from the type's first existing condition, and the other settings come
	 * from the arguments. Throws when the test type is unknown or the condition already exists,
	 * and does nothing when no study is selected.
	 */
	public void addTestCondition(String testType,
			String condition, Integer duration,
			String administratorInstructions, String subjectInstructions,
			String audioCueTimes, String audioCueFilePaths, String displayColor,
			Boolean includeBeeps) throws ModelProtocolException {

		Study study = state.getSelectedStudy();
		if (study == null) {
			return;
		}
		Map<String, List<String>> existingTestTypes = TestTypesUtil
				.getTestTypesAsMap(study, false);
		List<String> testConditions = existingTestTypes.get(testType);
		if (testConditions == null) {
			throw new ModelProtocolException(testType
					+ " is not a valid test type.");
		}

		// Condition names are compared exactly, so a name that differs only in case counts as new.
		for (String testCondition : testConditions) {
			if (testCondition.equals(condition)) {
				throw new ModelProtocolException("The condition \"" + condition
						+ "\" already exists for test type \"" + testType
						+ "\"");
			}
		}

		// The first condition listed for the test type serves as the base for name and delays.
		TestDefinition baseTestDef = TestTypesUtil.getTestDefinition(study,
				testType, testConditions.get(0));

		TestDefinition newTestDef = new TestDefinition();
		newTestDef.setTestName(baseTestDef.getTestName());
		newTestDef.setAdminInstructions(administratorInstructions);
		newTestDef.setSubjectInstructions(subjectInstructions);
		newTestDef.setStartDelay(baseTestDef.getStartDelay());
		newTestDef.setEndDelay(baseTestDef.getEndDelay());

		newTestDef.setConditionName(condition);
		// A duration of zero or less means an open-ended recording stored as 0 seconds; for
		// example, 30 gives a FIXED 30-second recording. The duration must be non-null because it
		// is unboxed here.
		if (duration <= 0) {
			newTestDef.setRecordType(RecordDurationType.INDETERMINATE);
			newTestDef.setRecordDurationSeconds(0);
		} else {
			newTestDef.setRecordType(RecordDurationType.FIXED);
			newTestDef.setRecordDurationSeconds(duration);
		}
		
		newTestDef.setAudioCueTimes(audioCueTimes);
		newTestDef.setAudioCueFilePaths(audioCueFilePaths);
		newTestDef.setDisplayColor(displayColor);
		newTestDef.setIncludeBeeps(includeBeeps);
		// The definition built above is a plain object; copyAndPersistTestDefinition copies it
		// into a new domain object bound to the study.
		copyAndPersistTestDefinition(study, newTestDef);
	}

    /**
     * Copies the protocol into a newly created domain object bound to the study. It then makes
     * sure each test and condition the protocol lists has a test definition in that study,
     * creating entries where needed. It returns the new domain object, not the argument.
     */
    public ProtocolDefinition addTestSequenceDefinition(Study study, ProtocolDefinition sequenceDefinition){
    	Registry.impl(LoggingDelegate.class)
		.logInfo("Persisting test sequence with name: " +
				sequenceDefinition.getName() + " to study with name: " +
				study.getName());
		
		ProtocolDefinition tempSessionDefinition = sequenceDefinition;
		
		sequenceDefinition = TransformManager.get().createDomainObject(ProtocolDefinition.class);
		sequenceDefinition.copy(tempSessionDefinition);
		sequenceDefinition.setStudy(study);

        // Make sure all test definitions that reference this have a study
        // entry in
        boolean createStudyEntry = true;
		// Test names and test conditions are read with the same index, so both lists must have the
		// same length.
		for (int i = 0; i < sequenceDefinition.provideTestNames().size(); i ++) {
			String testName = sequenceDefinition.provideTestNames().get(i);
			String testCondition = sequenceDefinition.provideTestConditions().get(i);
			TestTypesUtil.getTestDefinition(
					study, testName, testCondition, createStudyEntry);
		}
    	return sequenceDefinition;
    }

	/**
	 * Finds the study's test definition for the test and condition, or creates it. It then creates
	 * the trial with a new DataUpload, links both to the session and selects the trial. When no
	 * definition can be obtained it returns null before creating anything.
	 */
	public Trial addTrialToSession(Session session,
			String testName, String conditionName) {
		// Make sure all test definitions that reference this have a study entry
		// in
		boolean createStudyEntry = true;
		TestDefinition testDefinition = TestTypesUtil.getTestDefinition(session.getStudy(),
				testName, conditionName, createStudyEntry);
		if (testDefinition == null) {
			return null;
		}
		DataUpload dataUpload = TransformManager.get().createDomainObject(DataUpload.class);
		Trial trial = TransformManager.get().createDomainObject(Trial.class);
		trial.setSession(session);
		trial.setDataUpload(dataUpload);
		trial.setTestDefinition(testDefinition);
		setSelectedTrial(trial);
		
		return trial;
	}

	/**
	 * Moves the selected trial to the subject's default session, which is created and selected if
	 * missing; a trial must be selected before this call.
	 */
	public void addTrialToSubject(StudySubject subject) {
		Session session = getDefaultSession(subject);
		state.getSelectedTrial().setSession(session);
	}

	/**
	 * Moves a session to another study subject, both found by id and local id; nothing changes if
	 * either lookup returns null.
	 */
	public void changeSessionSubject(long id, long localId, long sessionId,
			long sessionLocalId) {
		StudySubject subject = getStudySubject(id, localId);
		Session session = getSession(sessionId, sessionLocalId);
		if (subject != null && session != null) {
			session.setStudySubject(subject);
		}
	}

	/**
	 * Looks up the subject and trial by id and local id and moves the trial to the subject's
	 * default session; nothing happens when the subject lookup returns null.
	 */
	public void changeTrialSubject(String publicId, long id, long localId,
			long trialId, long trialLocalId) {
		StudySubject subject = getStudySubject(id, localId);
		if (subject != null) {
			Trial trial = getTrial(trialId, trialLocalId);
			changeTrialSubject(subject, trial);
		}
	}

	/**
	 * The trial is selected first because addTrialToSubject works on whichever trial is selected;
	 * reversing the order would move the previously selected trial.
	 */
	public void changeTrialSubject(StudySubject subject, Trial trial) {
		setSelectedTrial(trial);
		addTrialToSubject(subject);
	}

	/**
	 * Points the trial at the study's test definition for the given test and condition, creating
	 * that definition in the study when needed. Nothing changes when the names already match or no
	 * definition is found, and the latter is logged. A trial that is already recorded is marked
	 * COMPLETE after the change.
	 */
	public void changeTrialTestType(Trial trial,
			String testName, String conditionName) {

		String currentTestName = "";
		String currentConditionName = "";

		// A trial without a definition is compared against empty names, so any non-empty test name
		// leads to a change.
		if (trial.getTestDefinition() != null) {
			currentTestName = trial.getTestDefinition().getTestName();
			currentConditionName = trial.getTestDefinition().getConditionName();
		}

		if (testName.equals(currentTestName)
				&& conditionName.equals(currentConditionName))
			return;

		boolean createStudyEntry = true;
		TestDefinition testDefinition = TestTypesUtil.getTestDefinition(trial.getStudy(),
				testName, conditionName, createStudyEntry);

		if(testDefinition == null)
		{
			Registry.impl(LoggingDelegate.class).logError("Could not find matching test definition for test: " +
					testName + " and condition: " + conditionName);
			return;
		}
		
		trial.setTestDefinition(testDefinition);
		if (trial.recorded()) {
			trial.setStatus(Trial.TrialStatus.COMPLETE);
		}
	}

    /**
     * Copies the given definition, with copy's second argument true, into a newly created domain
     * object, binds that object to the study and returns it instead of the argument.
     */
    public TestDefinition copyAndPersistTestDefinition(Study study, TestDefinition testDefinition){
    	Registry.impl(LoggingDelegate.class)
		.logInfo("Persisting test definition for test with name: " +
				testDefinition.getTestName() + " and condition: " + testDefinition.getConditionName() +  
				" to study with name: " + study.getName());
		
		TestDefinition tempTestDefinition = testDefinition;
		testDefinition = TransformManager.get().createDomainObject(TestDefinition.class);
		testDefinition.copy(tempTestDefinition, true);
		testDefinition.setStudy(study);
		return testDefinition;
    }
	/**
	 * Deletion here only sets the deleted flag; the list queries in this class then leave flagged
	 * entities out through provideDeleted.
	 */
	public void deleteAnnotation(TrialAnnotation annotation) {
		annotation.setDeleted(true);
	}

	public void deleteMetric(Metric metric) {
		metric.setDeleted(true);
	}

	/**
	 * Flags the selected session and clears the selection; unlike deleteSession(Long, Long), this
	 * path does not flag the session's trials.
	 */
	public void deleteSelectedSession() {
		if (getSelectedSession() == null) {
			return;
		}
		deleteSession(getSelectedSession());
		setSelectedSession(null);
	}

	public void deleteSelectedStudy() {
		if (getSelectedStudy() == null) {
			return;
		}
		deleteStudy(getSelectedStudy());
		setSelectedStudy(null);

	}

	public void deleteSelectedStudySubject() {
		if (getSelectedStudySubject() == null) {
			return;
		}
		deleteStudySubject(getSelectedStudySubject());
		setSelectedStudySubject(null);

	}

	public void deleteSelectedTrial() {
		if (getSelectedTrial() == null) {
			return;
		}
		deleteTrial(getSelectedTrial());
		setSelectedTrial(null);
	}

	/**
	 * Flags every trial of the session through deleteTrial(Long, Long), which also clears the
	 * trial selection when it matches, and then flags the session itself. Does nothing when the
	 * session lookup returns null.
	 */
	public void deleteSession(Long id, Long localId) {
		Session session = getSession(id, localId);
		if (session == null) {
			return;
		}
		Set<Trial> trials = session.getTrials();
		for (Trial trial : trials) {
			deleteTrial(trial.getId(), trial.getLocalId());
		}
		deleteSession(session);
	}

	public void deleteSession(Session session) {
		session.setDeleted(true);
	}

	/**
	 * Flags every non-deleted study with that exact name, not just the first one, and clears the
	 * selection when the selected study is among them.
	 */
	public void deleteStudy(String name) {
		List<Study> studies = getStudies();
		for (Study study : studies) {
			if (study.getName().equals(name)) {
				if (state.getSelectedStudy() != null && state.getSelectedStudy().equals(study)) {
					state.setSelectedStudy(null);
				}
				deleteStudy(study);
			}
		}
	}

	public void deleteStudy(Study study) {
		study.setDeleted(true);
	}

	/**
	 * The selected subject is cleared whenever the lookup finds a subject, even when a different
	 * subject was selected.
	 */
	public void deleteStudySubject(long id, long localId) {
		StudySubject studySubject = getStudySubject(id, localId);
		if (studySubject != null) {
			deleteStudySubject(studySubject);
			setSelectedStudySubject(null);
		}
	}

	public void deleteStudySubject(StudySubject studySubject) {
		studySubject.setDeleted(true);
	}

	public void deleteTestCondition(String testType, String condition) {
		Study study = getSelectedStudy();
		if (study == null) {
			return;
		}
		// Passes false in the argument where other calls pass createStudyEntry true; the
		// definition returned is flagged as deleted.
		TestDefinition toDeleteDef = TestTypesUtil.getTestDefinition(study, testType, condition, false);
		deleteTestDefinition(toDeleteDef);
	}
	
	public void deleteTestDefinition(TestDefinition testDefinition){
		testDefinition.setDeleted(true);
	}

	public void deleteTestSequence(ProtocolDefinition testSequenceDefinition) {
		testSequenceDefinition.setDeleted(true);
	}

	/**
	 * The selection is cleared only when both ids match the selected trial. The Long arguments are
	 * unboxed for that comparison, so they must be non-null when a trial is selected.
	 */
	public void deleteTrial(Long id, Long localId) {
		Trial trial = getTrial(id, localId);
		Trial selectedTrial = getSelectedTrial();
		if (selectedTrial != null && (id == selectedTrial.getId() && localId == selectedTrial.getLocalId())) {
			setSelectedTrial(null);
		}
		deleteTrial(trial);
	}
	
	/**
	 * The trial's DataUpload, when present, is flagged together with the trial.
	 */
	public void deleteTrial(Trial trial) {
		trial.setDeleted(true);
		if (trial.getDataUpload() != null) {
			trial.getDataUpload().setDeleted(true);
		}
	}

	/**
	 * Renames the selected study and replaces its description, then returns it; with no selection
	 * it returns null and changes nothing.
	 */
	public Study editSelectedStudy(String editedStudyName, String description) {
			Study study = state.getSelectedStudy();
			if (study != null) {
				study.setName(editedStudyName);
				study.setDescription(description);
			}
			return study;
	}
	
	/**
	 * Overwrites the basic fields from the arguments and applies the measurement map by the same
	 * rule as addStudySubject. Returns null and changes nothing when the subject is not found.
	 * Unlike the add methods, it leaves the selection as it was.
	 */
	public StudySubject editStudySubject(long id, long localId, String publicId, String first_name, 
			String last_name, Integer height, Date dob, String notes, StudySubject.GenderType gender, 
			Map<String,Double> constraints) {
		StudySubject studySubject = getStudySubject(id, localId);
		if (studySubject == null) {
			return null;
		}
		studySubject.setPublicID(publicId);
		studySubject.setDateOfBirth(dob);
		studySubject.setHeight(height);
		studySubject.setNotes(notes);
		studySubject.setFirstName(first_name);
		studySubject.setLastName(last_name);
		studySubject.setGender(gender);
		
		if (constraints != null) {
			studySubject
					.setAnkleHeight(constraints.get("ankleHeight"));
			studySubject
					.setKneeHeight(constraints.get("kneeHeight"));
			studySubject
					.setWaistHeight(constraints.get("waistHeight"));
			studySubject
					.setFingertipsHeight(constraints.get("fingertipsHeight"));
			studySubject
					.setWristHeight(constraints.get("wristHeight"));
			studySubject
					.setElbowHeight(constraints.get("elbowHeight"));
			studySubject
					.setChestHeight(constraints.get("chestHeight"));
			studySubject
					.setShoulderHeight(constraints.get("shoulderHeight"));
			studySubject
					.setHeadHeight(constraints.get("headHeight"));
		}

		return studySubject;
	}

	public Trial getCurrentPartnerTrial() {
		return state.getCurrentCalibrationPartnerTrial();
	}

	/**
	 * Returns the first session, in provideSessions order, whose type equals the default session
	 * name. When none matches, it creates one through addSession, which also selects it. Session
	 * types must be non-null here.
	 */
	public Session getDefaultSession(StudySubject studySubject) {
		List<Session> sessions = studySubject.provideSessions();
		for (Session session : sessions) {
			if (session.getType().equals(state.getDefaultSessionName())) {
				return session;
			}
		}

		return addSession(studySubject, "", state.getDefaultSessionName(), false);
	}

	public String getDefaultSessionName() {
		return state.getDefaultSessionName();
	}

	public String getDefaultStudyName() {
		return state.getDefaultStudyName();
	}

	public DeviceAllocationConfiguration getDeviceAllocationConfiguration(
			long id, long localId) {
		DeviceAllocationConfiguration dac = objectLookup().getObject(
				DeviceAllocationConfiguration.class, id, localId);
		// A configuration flagged as deleted is reported as null, matching the filter in
		// getDeviceAllocationConfigurations.
		if (dac.provideDeleted())
			return null;
		return dac;
	}

	public List<DeviceAllocationConfiguration> getDeviceAllocationConfigurations() {
		// Without an object store there is nothing to read, so an empty list is returned.
		if (TransformManager.get().getObjectStore() == null) {
			return new ArrayList<DeviceAllocationConfiguration>();
		}
		// The store's collection is copied before filtering, so removing deleted configurations
		// leaves the store's collection as it was.
		List<DeviceAllocationConfiguration> allocationConfigurations = new ArrayList<DeviceAllocationConfiguration>(
				TransformManager.get().getCollection(DeviceAllocationConfiguration.class));
		allocationConfigurations = allocationConfigurations.stream().filter(
				d -> !d.provideDeleted()).collect(Collectors.toList());
		return allocationConfigurations;
	}

	public Exception getLoadException() {
		return loadException;
	}

	public List<MetricDefinition> getMetricDefinitions(String name)
			throws Exception  
			{
		// The name is passed on as a test name to look up its metric definitions.
		return MetricDefinitionsUtil.getMetricDefinitionsByTestName(name);
	}

	public String getSelectedCondition() {
		return state.getSelectedCondition();
	}

	public Session getSelectedSession() {
		return state.getSelectedSession();
	}

	public Study getSelectedStudy() {
		return state.getSelectedStudy();
	}

	public StudySubject getSelectedStudySubject() {
		return state.getSelectedStudySubject();
	}

	public String getSelectedTest() {
		return state.getSelectedTest();
	}

	public Trial getSelectedTrial() {
		return state.getSelectedTrial();
	}

	public Session getSession(long id, long localId) {
		return getSession(id, localId, false);
	}
	
	public Session getSession(long id, long localId, boolean includeDeleted) {
		Session session = objectLookup().getObject(Session.class,
				id, localId);
		if ((includeDeleted && session != null) || (session != null && !session.provideDeleted())) {
			return session;
		}
        return session;
	}

	/**
	 * Gives the 1-based position in the id-ordered session list, so the first session is 1 and a
	 * session missing from the list gives 0.
	 */
	public int getSessionNumberWithinSubject(Session session) {
		return getSessions(session.getStudySubject()).indexOf(session) + 1;
	}

	public List<Session> getSessions(StudySubject studySubject) {
		if (studySubject == null) {
			return new ArrayList<Session>();
		}
		// Sorted with ByIdOrLocalId: persisted sessions by id first, then unsaved ones by local
		// id.
		return sort(studySubject.provideSessions(), new ByIdOrLocalId());
	}
	
	public ModelProvider.SessionsProvider getSessionsProvider() {
		return sessionsProvider;
	}

	/**
	 * Returns an empty list when there is no object store; otherwise it returns a copy of all
	 * studies with the flagged ones removed, sorted by name. StudyByName is an inner class, so it
	 * is created through the registered instance.
	 */
	public List<Study> getStudies() {
		if (objectLookup() == null) {
			return new ArrayList<Study>();
		}
		List<Study> studies = new ArrayList<Study>(TransformManager.get().getCollection(Study.class));
		Iterator<Study> it = studies.iterator();
		while(it.hasNext()){
			Study study = it.next();
			if(study.provideDeleted()){
				it.remove();
			}
		}
		return sort(studies, getInstance().new StudyByName());
	}

	public StudiesProvider getStudiesProvider() {
		return studiesProvider;
	}

	public Study getStudy(long id, long localId) {
		return getStudy(id, localId, false);
	}
	
	public Study getStudy(long id, long localId, boolean includeDeleted) {
		Study study = objectLookup().getObject(Study.class, id, localId);
		if ((includeDeleted && study != null) || (study != null && !study.provideDeleted())) {
			return study;
		}
		return study;
	}

	/**
	 * Unlike getStudyByName, this also makes the matched study the selected study.
	 */
	public Study getStudy(String name) {
		List<Study> studies = getStudies();
		for (Study study : studies) {
			if (study.getName().equals(name)) {
				state.setSelectedStudy(study);
				return study;
			}
		}

		return null;
	}

	public Study getStudyByName(String studyName) {
		List<Study> studies = getStudies();
		for (Study study : studies) {
			if (study.getName().equals(studyName)) {
				return study;
			}
		}
		return null;
	}
	
	public List<String> getStudyNames() {
		List<String> studyNames = new ArrayList<String>();
		List<Study> studies = getStudies();
		for (Study study : studies) {
			studyNames.add(study.getName());
		}
		return studyNames;
	}

	public StudySubject getStudySubject(long id, long localId) {
		return getStudySubject(id, localId, false);
	}
	
	public StudySubject getStudySubject(long id, long localId, boolean includeDeleted) {
		StudySubject subject = objectLookup().getObject(
				StudySubject.class, id, localId);
		if ((includeDeleted && subject != null) || (subject != null && !subject.provideDeleted())) {
			return subject;
		}
		return subject;
	}

	public List<StudySubject> getStudySubjects(Study study) {
		if (study == null) {
			return new ArrayList<StudySubject>();
		}
		return sort(study.provideStudySubjects(), new StudySubjectByPublicID());
	}

	public ModelProvider.StudySubjectsProvider getStudySubjectsProvider() {
		return studySubjectsProvider;
	}

	/**
	 * Returns an empty list when nobody is logged in; otherwise it returns the non-deleted
	 * subjects sorted by last name.
	 */
	public List<Subject> getSubjects() {
		if (PermissionsManager.get().getLoginState() == PermissionsManager.LoginState.NOT_LOGGED_IN) {
			return new ArrayList<Subject>();
		}
		Collection<Subject> subjects = TransformManager.get().getCollection(
				Subject.class);
		
		// Remove deleted
		Iterator<Subject> it = subjects.iterator();
		while(it.hasNext()){
			Subject study = it.next();
			if(study.provideDeleted()){
				it.remove();
			}
		}
		return sort(subjects, getInstance().new SubjectByLastName());
	}

	public ModelProvider.SubjectsProvider getSubjectsProvider() {
		return subjectsProvider;
	}

	abstract public String getTimezoneLocale();
	
	public Trial getTrial(long id, long localId) {
		return getTrial(id, localId, false);
	}
	
	public Trial getTrial(long id, long localId, boolean includeDeleted) {
		Trial trial = objectLookup().getObject(Trial.class, id, localId);
		if ((includeDeleted && trial != null) || (trial != null && !trial.provideDeleted())) {
			return trial;
		}
		return trial;
	}

	/**
	 * Gives the 1-based position of the trial in its session's id-ordered trial list, or 0 when
	 * the trial is missing from it.
	 */
	public int getTrialNumberWithinSession(Trial trial) {
		return getTrials(trial.getSession()).indexOf(trial) + 1;
	}

	public List<Trial> getTrials(Session session) {
		if (session == null) {
			return new ArrayList<Trial>();
		}
		return sort(session.provideTrials(), new ByIdOrLocalId());
	}

	public ModelProvider.TrialsProvider getTrialsProvider() {
		return trialsProvider;
	}

	/**
	 * Called once by registerInstance: creates a fresh ModelState and registers the metric
	 * definitions.
	 */
	protected void init() {
		state = new ModelState();
		MatlabMetricDefinition.registerMetrics();
	}

	public boolean isLoadCompleted() {
		return loadComplete;
	}
	
	/**
	 * A trial whose test is named ICTSIB cannot be deleted; any other trial, including one with no
	 * test definition, can be.
	 */
	public boolean isTrialDeletable(Trial trial) {
		if (trial.getTestDefinition() == null) {
			return true;
		} else {
			String testName = trial.getTestDefinition().getTestName();
			if (testName.equals("ICTSIB")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Whether the current user may edit the study subject, by its class's write permission (as
	 * the page's check_permissions "edit" decides).
	 */
	public boolean isSubjectEditable(StudySubject studySubject) {
		return isEditable(studySubject);
	}

	public boolean isSessionEditable(Session session) {
		return isEditable(session);
	}

	public boolean isTrialEditable(Trial trial) {
		return isEditable(trial);
	}

	/**
	 * Reads the ObjectPermissions annotation of the entity's runtime class and asks
	 * PermissionsManager whether its write rule is met; the class must carry that annotation.
	 */
	private boolean isEditable(Entity entity) {
		ObjectPermissions permissions = Reflections.at(entity.getClass())
				.annotation(ObjectPermissions.class);
		return PermissionsManager.get().isPermitted(entity, permissions.write());
	}

	public synchronized void loadCompleted() {
		loadComplete = true;
	}

	public synchronized void loadIncompleted() {
		loadComplete = false;
	}
	
	protected ObjectStore objectLookup() {
		return TransformManager.get().getObjectStore();
	}

	/**
	 * Persisted entities (id greater than 0) sort before unsaved ones (id 0). Two persisted
	 * entities are ordered by id, and otherwise by local id. Example: ids 5 and 0 give -1, ids 3
	 * and 7 give -1, and two unsaved entities with local ids 2 and 1 give 1.
	 */
	public class ByIdOrLocalId implements Comparator<MxEntity> {
		@Override
		public int compare(MxEntity object1, MxEntity object2) {
			if (object1.getId() > 0 && object2.getId() == 0) {
				return -1;
			}
			if (object2.getId() > 0 && object1.getId() == 0) {
				return 1;
			}
			if (object1.getId() > 0 && object2.getId() > 0) {
				if (object1.getId() > object2.getId()) {
					return 1;  
				}
				return -1;
			}
			if (object1.getLocalId() > object2.getLocalId()) {
				return 1;
			}
			return -1;
		}
	}

	/**
	 * Orders by display name, with nulls handled by CommonUtils.compareWithNullMinusOne.
	 */
	public class ByDisplayName implements Comparator<MxEntity> {
		@Override
		public int compare(MxEntity object1, MxEntity object2) {
			String displayName1 = object1.displayName();
			String displayName2 = object2.displayName();
			return CommonUtils.compareWithNullMinusOne(displayName1,
					displayName2);
		}
	}

	/**
	 * Same rule as SessionByDate, applied to creation date: dated entities come first, earliest
	 * first, and two undated ones fall back to the entity comparator.
	 */
	public class ByDateCreated implements Comparator<MxEntity> {
		@Override
		public int compare(MxEntity object1, MxEntity object2) {
			Date date1 = object1.getCreationDate();
			Date date2 = object2.getCreationDate();
			if (date1 == null) {
				if (date2 == null) {
					return Entity.EntityComparator.INSTANCE.compare(object1,
							object2);
				}
				return 1;
			} else if (date2 == null) {
				return -1;
			}
			int sdif = date1.compareTo(date2);
			return sdif;
		}
	}

	public void setCurrentPartnerTrial(Trial partner){
		state.setCurrentCalibrationPartnerTrial(partner);
	}
	
	/**
	 * Sets the default session name used when creating new sessions.
	 */
	public void setDefaultSessionName(String sessionName) {
		state.setDefaultSessionName(sessionName);
	}

	public void setDefaultStudyName(String studyName) {
		state.setDefaultStudyName(studyName);
	}

	public void setLoadException(Exception loadException) {
		this.loadException = loadException;
	}

	/**
	 * changes default test condition state - does not modify model
	 */
	public void setSelectedCondition(String selectedCondition) {
		state.setSelectedCondition(selectedCondition);
	}
	
	/**
	 * Selects whatever the lookup returns, which may be null.
	 */
	public void setSelectedSession(long id, long localId) {
        state.setSelectedSession(getSession(id, localId));
	}
	
	public void setSelectedSession(Session session) {
		state.setSelectedSession(session);
	}

	public void setSelectedStudy(Study study){
		state.setSelectedStudy(study);
	}

	public void setSelectedStudySubject(long id, long localId) {
		StudySubject subject = getStudySubject(id, localId);
		state.setSelectedStudySubject(subject);
	}

	public void setSelectedStudySubject(StudySubject studySubject) {
		state.setSelectedStudySubject(studySubject);
	}

	/**
	 * changes default test type state - does not modify model
	 */
	public void setSelectedTest(String selectedTest) {
		state.setSelectedTest(selectedTest);
	}

	/**
	 * Selects whatever the lookup returns, which may be null.
	 */
	public void setSelectedTrial(long id, long localId) {
        state.setSelectedTrial(getTrial(id, localId));
	}
	
	public void setSelectedTrial(Trial trial) {
		state.setSelectedTrial(trial);
	}

	/**
	 * Sets the study property for the specified study and key with the
	 * specified value.
	 */
	public void setStudyProperty(Study study, String key, String value) {
		study.putPropertyValue(key, value);
	}

	/**
	 * Subclass hook that records a trial's confirmation status with its start and end dates, file
	 * and notes.
	 */
	public abstract void setTrialStatus(Trial trial,
			Trial.TrialConfirmationStatus status, Date startDate, Date endDate,
			File file, String notes);

	/**
	 * The form of the older record screens: NOT_STARTED clears the recording (as NOT_RECORDED),
	 * any other status keeps it (start date, file, notes); then the trial gets the status.
	 */
	public void setTrialStatus(Trial trial, Trial.TrialStatus status,
			Date recordDate, File file, String notes) {
		if (status == Trial.TrialStatus.NOT_STARTED) {
			setTrialStatus(trial, Trial.TrialConfirmationStatus.NOT_RECORDED, null,
					null, null, null);
		} else {
			setTrialStatus(trial, Trial.TrialConfirmationStatus.KEEP, recordDate,
					null, file, notes);
		}
		// The overall status is set after the subclass call, so this value is the one the trial
		// keeps.
		trial.setStatus(status);
	}

	/**
	 * Returns true only when a non-deleted study other than studyToSkip, compared by reference,
	 * already has the exact name; checking a study against its own name gives false.
	 */
	public boolean studyNameExists(String studyName, Study studyToSkip) {
		Study match = getStudyByName(studyName);
		if(match == null || match == studyToSkip){
			return false;
		}
		return true;
	}
	
	/**
	 * Compares each study subject's public ID exactly, case included; every subject of the study
	 * must have a non-null public ID.
	 */
	public boolean subjectPublicIdExists(Study study, String subjectPublicId) {
		List<StudySubject> studySubjects = study.provideStudySubjects();
		for (StudySubject studySubject : studySubjects) {
			if (studySubject.getPublicID().equals(subjectPublicId)) {
				return true;
			}
		}
		return false;
	}

}
