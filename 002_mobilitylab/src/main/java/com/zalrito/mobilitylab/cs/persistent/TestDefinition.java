/*
 * Represents one test-and-condition setup that belongs to a study, mapped to the test_definition
 * table, holding instructions, recording timing, audio cues and child collections of trials,
 * integrity constraints and ordered references. Audio cues are stored as two parallel
 * comma-separated strings that the provide methods parse into lists and that setAudioCues writes
 * back. Each setter except setId fires a property change with the old and new value. The provide
 * methods build derived views such as non-deleted children, display names that fall back to the
 * plain names, and parsed cues, and generateJsonMap joins these into one map. An instance counts
 * as deleted when its study is missing or deleted.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.AssignmentPermission;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.DomainProperty;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.Modal;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.Mode;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.RequireSpecified;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.HasDisplayName;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.TextAreaCustomiser;

import com.zalrito.common.util.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "test_definition")
@Bean
@ObjectActions({
		@Action(actionClass=ViewAction.class),
		@Action(actionClass=EditAction.class),
		@Action(actionClass=CreateAction.class),
		@Action(actionClass=DeleteAction.class)})
@SequenceGenerator(allocationSize =  1, name = "test_definition_id_seq", sequenceName = "test_definition_id_seq")
@ObjectPermissions(
		create=@Permission(access=AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"),
		read=@Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"),
		write=@Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"), 
		delete=@Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"))
@RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class TestDefinition extends MxEntity implements HasDisplayName, HasStudy, SearchResult {
	// Owning side of the link to Study; the study's testDefinitions collection is only the mirror
	// named in the Association annotation on getStudy.
	private Study study;
	// The text fields start as empty strings rather than null, so the String.equals calls in
	// equals and the isEmpty checks elsewhere do not throw on a fresh instance unless a setter has
	// stored null.
	private String testName = "";
	private String testDisplayName = "";
	private String conditionName = "";
	private String conditionDisplayName = "";
	private String adminInstructions = "";
	private String adminInstructionVideoPath = "";
	private String subjectInstructions = "";
	private String subjectInstructionVideoPath = "";
	private String displayColor = "";
	// Defaults to INDETERMINATE, so isFixedDuration is false until setRecordType is called with
	// FIXED.
	private RecordDurationType recordType = RecordDurationType.INDETERMINATE;
	private int recordDurationSeconds = 0;
	private int startDelay = 0;
	private int endDelay = 0;
	// Two parallel comma-separated lists: the n-th time pairs with the n-th path, as read by
	// generateJsonMap and written by setAudioCues.
	private String audioCueTimes = "";
	private String audioCueFilePaths = "";
	// Boxed so it can hold null; provideIncludeBeeps treats null as true.
	private Boolean includeBeeps = true;
	// Child sets start empty so iteration in provideTrials and provideIntegrtyConstraints works
	// before any persistence load.
	private Set<IntegrityConstraint> integrityConstraints = new LiSet();
	private Set<Trial> trials = new LiSet();
	private Set<TestDefinitionOrderedReference> testDefinitionOrderedReferences = new LiSet();
	private Boolean visible = true;
	// Volatile, so a write from one thread is seen by reads on other threads; stays 0 until setId
	// is called or the sequence assigns a value.
	protected volatile long id = 0;

	public TestDefinition() {
	}

	// Sets only the id; every other field keeps its default.
	public TestDefinition(long id) {
		this.id = id;
	}
	
	// Assigns the fields directly instead of through the setters, so no property change events
	// fire; study and the child sets keep their defaults.
	public TestDefinition(String testName, String testDisplayName, String conditionName, String conditionDisplayName, String adminInstructions,
			String adminInstructionVideoPath, String subjectInstructions, String subjectInstructionVideoPath, RecordDurationType recordDurationType,
			int recordDurationSeconds, int startDelay, int endDelay, String audioCueTimes, String audioCueFilePaths, String displayColor, Boolean includeBeeps, Boolean visible) {
		this.testName = testName;
		this.testDisplayName = testDisplayName;
		this.conditionName = conditionName;
		this.conditionDisplayName = conditionDisplayName;
		this.adminInstructions = adminInstructions;
		this.adminInstructionVideoPath = adminInstructionVideoPath;
		this.subjectInstructions = subjectInstructions;
		this.subjectInstructionVideoPath = subjectInstructionVideoPath;
		this.recordType = recordDurationType;
		this.recordDurationSeconds = recordDurationSeconds;
		this.startDelay = startDelay;
		this.endDelay = endDelay;
		this.audioCueTimes = audioCueTimes;
		this.audioCueFilePaths = audioCueFilePaths;
		this.displayColor = displayColor;
		this.includeBeeps = includeBeeps;
		this.visible = visible;
	}
	
	// Copies scalar settings from the given definition; id, trials, integrity constraints and
	// ordered references are not copied. The display names and includeBeeps go through the provide
	// methods, so a source with an empty testDisplayName gives this copy its testName, and a null
	// includeBeeps becomes true. Each setter fires its own property change.
	public void copy(TestDefinition testDefinitionToBeCopied, boolean copyStudy)
	{
		setTestName(testDefinitionToBeCopied.getTestName());
		setTestDisplayName(testDefinitionToBeCopied.provideTestDisplayName());
		setConditionName(testDefinitionToBeCopied.getConditionName());
		setConditionDisplayName(testDefinitionToBeCopied.provideConditionDisplayName());
		setAdminInstructions(testDefinitionToBeCopied.getAdminInstructions());
		setAdminInstructionVideoPath(testDefinitionToBeCopied.getAdminInstructionVideoPath());
		setSubjectInstructions(testDefinitionToBeCopied.getSubjectInstructions());
		setSubjectInstructionVideoPath(testDefinitionToBeCopied.getSubjectInstructionVideoPath());
		setDisplayColor(testDefinitionToBeCopied.getDisplayColor());
		setRecordType(testDefinitionToBeCopied.getRecordType());
		setRecordDurationSeconds(testDefinitionToBeCopied.getRecordDurationSeconds());
		setAudioCueFilePaths(testDefinitionToBeCopied.getAudioCueFilePaths());
		setAudioCueTimes(testDefinitionToBeCopied.getAudioCueTimes());
		setStartDelay(testDefinitionToBeCopied.getStartDelay());
		setEndDelay(testDefinitionToBeCopied.getEndDelay());
		setIncludeBeeps(testDefinitionToBeCopied.provideIncludeBeeps());
		setVisible(testDefinitionToBeCopied.getVisible());
		
		// When false, this instance keeps whatever study it already has.
		if(copyStudy)
		{
			setStudy(testDefinitionToBeCopied.getStudy());
		}
	}

	// Builds "test (condition)" from the fallback names, e.g. testDisplayName "" with testName
	// "Walk" and condition "Fast" gives "Walk (Fast)".
	@Override
	public String displayName() {
		return provideTestDisplayName() + " (" + provideConditionDisplayName() + ")";
	}

	// Overload taking a TestDefinition, so Java picks it only when the argument's static type is
	// TestDefinition; a call through Object, as collections make, uses the inherited equals. It
	// compares the settings field by field and returns false at the first mismatch; id, study,
	// visible and the child collections take no part.
	public boolean equals(TestDefinition testDefinition) {
		if (!getTestName().equals(testDefinition.getTestName())) {
			return false;
		}
		if (!getConditionName().equals(testDefinition.getConditionName())) {
			return false;
		}
		// Display names are compared through the provide methods, so an empty display name on one
		// side matches the plain name on the other.
		if (!provideTestDisplayName().equals(testDefinition.provideTestDisplayName())) {
			return false;
		}
		if (!provideConditionDisplayName().equals(testDefinition.provideConditionDisplayName())) {
			return false;
		}
		if (!getAdminInstructions().equals(testDefinition.getAdminInstructions())) {
			return false;
		}
		if (!getAdminInstructionVideoPath().equals(testDefinition.getAdminInstructionVideoPath())) {
			return false;
		}
		if (!getSubjectInstructions().equals(testDefinition.getSubjectInstructions())) {
			return false;
		}
		if (!getSubjectInstructionVideoPath().equals(testDefinition.getSubjectInstructionVideoPath())) {
			return false;
		}
		// displayColor alone is compared with a null-tolerant helper; the other String fields use
		// equals and throw if this side's value is null.
		if(!CommonUtils.equalsWithNullEquality(getDisplayColor(), testDefinition.getDisplayColor())) {
			return false;
		}
		if (!getRecordType().equals(testDefinition.getRecordType())) {
			return false;
		}
		if (getRecordDurationSeconds() != testDefinition.getRecordDurationSeconds()) {
			return false;
		}
		if (!getAudioCueFilePaths().equals(testDefinition.getAudioCueFilePaths())) {
			return false;
		}
		if (!getAudioCueTimes().equals(testDefinition.getAudioCueTimes())) {
			return false;
		}
		if (getStartDelay() != testDefinition.getStartDelay()) {
			return false;
		}
		if (getEndDelay() != testDefinition.getEndDelay()) {		
			return false;
		}
		// provideIncludeBeeps maps null to true, so null on one side and true on the other count
		// as equal.
		if (provideIncludeBeeps() != testDefinition.provideIncludeBeeps()) {
			return false;
		}
		return true;
	}
	
	
	// Builds a map of this definition's settings for serialization; the two display names use the
	// fallback logic, and the cue strings are turned into a list of time/path maps.
	public Map<String, Object> generateJsonMap() {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("adminVideoPath", Util.stringToStringSafe(adminInstructionVideoPath));
		jsonMap.put("adminInstructions", Util.stringToStringSafe(adminInstructions));
		jsonMap.put("subjectVideoPath", Util.stringToStringSafe(subjectInstructionVideoPath));
		jsonMap.put("subjectInstructions", Util.stringToStringSafe(subjectInstructions));
		jsonMap.put("displayColor", Util.stringToStringSafe(displayColor));	
		jsonMap.put("id", id);
		// Looks up the client-local id of this object's domain identity, so a definition not yet
		// saved, whose id is still 0, can still be identified.
		jsonMap.put("localId", TransformManager.get().getLocalIdForClientInstance(domainIdentity()));
		jsonMap.put("testName", Util.stringToStringSafe(testName));
		jsonMap.put("testDisplayName", provideTestDisplayName());
		jsonMap.put("conditionName", Util.stringToStringSafe(conditionName));
		jsonMap.put("conditionDisplayName", provideConditionDisplayName());
		// recordType must be non-null here, since toString is called on it.
		jsonMap.put("recordType", recordType.toString());
		jsonMap.put("recordDuration", recordDurationSeconds);
		jsonMap.put("startDelay", startDelay);
		jsonMap.put("endDelay", endDelay);
		
		List<String> audioCueFilePaths = provideAudioCueFilePathList();
		List<Integer> audioCueTimes = provideAudioCueTimes();
		List<Map<String, Object>> audioCues = new ArrayList<Map<String,Object>>();
		// Indexes the path list by the time list's positions. A time with no matching path, as with
		// times "0,500,900" and paths "a.wav,b.wav" at i = 2, gets an empty path. Extra paths
		// beyond the time count are dropped from the output.
		for (int i = 0; i < audioCueTimes.size(); i++) {
			Map<String, Object> cue = new HashMap<String, Object>();
			cue.put("time", audioCueTimes.get(i));
			cue.put("audioCueFilePath", Util.stringToStringSafe(i < audioCueFilePaths.size() ? audioCueFilePaths.get(i) : ""));
			audioCues.add(cue);
		}
		jsonMap.put("audioCues", audioCues);
		// Counts only trials that are not deleted, through provideTrials.
		jsonMap.put("numberTrials", provideTrials().size());
		jsonMap.put("includeBeeps", includeBeeps);
		jsonMap.put("visible",visible);
		
		return jsonMap;
	}


	@Lob
    @Type(type="org.hibernate.type.TextType")
	@Display(name = "Test Setup Instructions", orderingHint = 75)
	@Custom(customiserClass = TextAreaCustomiser.class, parameters = {@NamedParameter(name= "lines", intValue = 3),
																	  @NamedParameter(name= "width", intValue = 400)})
	public String getAdminInstructions() {
		return adminInstructions;
	}
	
	// A null path is reported as the literal "none"; an empty string is returned as is.
	public String getAdminInstructionVideoPath() {
		if (adminInstructionVideoPath != null) {
			return adminInstructionVideoPath;
		} else {
			return "none";
		}

	}
	

	@Display(name = "Audio Cue File Paths", orderingHint = 25)

	public String getAudioCueFilePaths() {
		return audioCueFilePaths;
	}

	@Display(name = "Audio Cue Times", orderingHint = 30)
	public String getAudioCueTimes() {
		return audioCueTimes;
	}

	@Display(name = "Condition Display Name", orderingHint = 35)
	public String getConditionDisplayName() {
		// Falls back to conditionName when the display name is null or empty, without writing
		// anything back, unlike provideConditionDisplayName.
		if(conditionDisplayName != null && !conditionDisplayName.isEmpty()){
			return conditionDisplayName;
		}else {
			return conditionName;
		}
	}

	@Display(name = "Condition Name", orderingHint = 40)
	@ModalDisplay(@Modal(mode=Mode.MULTIPLE_READ,custom=@Custom(customiserClass=ModelPlaceCustomiser.class)))
	public String getConditionName() {
		return conditionName;
	}

	@Display(name = "Display Color", orderingHint = 45)
	public String getDisplayColor() {
		return displayColor;
	}
	
	
	@Display(name = "End Delay (s)", orderingHint = 50)
	public int getEndDelay() {
		return endDelay;
	}

	
	// The id comes from the test_definition_id_seq generator declared on the class.
	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator="test_definition_id_seq")
	public long getId() {
		return id;
	}
	
	
	@Display(name = "Include Beeps", orderingHint = 10)
	public Boolean getIncludeBeeps() {
		return includeBeeps;
	}
	
	// mappedBy means the IntegrityConstraint side owns the foreign key, so a constraint is linked
	// in the database by its testDefinition property, not by adding it to this set alone.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "testDefinition")
	@Association(implementationClass = IntegrityConstraint.class, propertyName = "testDefinition")
	@DomainProperty(registerChildren = true, cloneForDuplication=true)
	@Display(name = "Integrity Constraints", orderingHint = 8)
	@Custom(customiserClass=OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass=IntegrityConstraint.class)
	@ModalDisplay(@Modal(mode=Mode.MULTIPLE_READ))
	public Set<IntegrityConstraint> getIntegrityConstraints() {
		return integrityConstraints;
	}
	
	@Display(name="Record Duration (s)", orderingHint=55)
	public int getRecordDurationSeconds() {
		return recordDurationSeconds;
	}
	
	// Stored as the enum constant's name, so renaming a RecordDurationType constant leaves
	// existing rows unreadable.
	@Enumerated(EnumType.STRING)
	@Display(name = "Record Duration Type", orderingHint = 60)
	public RecordDurationType getRecordType() {
		return this.recordType;
	}
	
	@Display(name = "Start Delay (s)", orderingHint = 65)
	public int getStartDelay() {
		return startDelay;
	}
	
	// Lazy fetch means the study is loaded on first access; XmlTransient keeps it out of JAXB XML
	// output.
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass=Study.class, propertyName="testDefinitions")
	@Display(name="Study", orderingHint=1)
	@AssignmentPermission(@Permission(access=AccessLevel.EVERYONE))
	@XmlTransient
	public Study getStudy() {
		return study;
	}

	@Lob
    @Type(type="org.hibernate.type.TextType")
	@Display(name = "Test Administration Instructions", orderingHint = 70)
	@Custom(customiserClass = TextAreaCustomiser.class, parameters = {@NamedParameter(name= "lines", intValue = 3),
																	  @NamedParameter(name= "width", intValue = 400)})
	public String getSubjectInstructions() {
		return subjectInstructions;
	}
	
	// Same null-to-"none" rule as getAdminInstructionVideoPath.
	public String getSubjectInstructionVideoPath() {
		if (subjectInstructionVideoPath != null) {
			return subjectInstructionVideoPath;
		} else {
			return "none";
		}
	}
	

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "testDefinition",targetEntity=TestDefinitionOrderedReference.class)
	@Association(implementationClass = TestDefinitionOrderedReference.class, propertyName = "testDefinition")
	public Set<TestDefinitionOrderedReference> getTestDefinitionOrderedReferences() {
		return testDefinitionOrderedReferences;
	}

	@Display(name = "Test Type Display Name", orderingHint = 5)
	public String getTestDisplayName() {
		return testDisplayName;
	}

	@Display(name = "Test Type", orderingHint = 12)
	@ModalDisplay(@Modal(mode=Mode.MULTIPLE_READ,custom=@Custom(customiserClass=ModelPlaceCustomiser.class)))
	public String getTestName() {
		return testName;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "testDefinition")
	@Association(implementationClass = Trial.class, propertyName = "testDefinition")
	@DomainProperty(registerChildren = true, cloneForDuplication=true)
	@Display(name="Trials", orderingHint=6,displayMask=0x2)
	@PropertyPermissions(read=@Permission(access=AccessLevel.EVERYONE),write=@Permission(access=AccessLevel.EVERYONE))
	@XmlTransient
	public Set<Trial> getTrials() {
		return trials;
	}
	
	@Display(name = "Visible", orderingHint = 100)
	public Boolean getVisible() {
		return visible;
	}
	
	
	
	// Transient so JPA does not map this derived value as a column; true only when recordType is
	// FIXED.
	@Transient
	public boolean isFixedDuration() {
		if (recordType == RecordDurationType.FIXED) {
			return true;
		}
		return false;
	}

	// Returns a new list on each call; a null or empty string gives an empty list.
	public List<String> provideAudioCueFilePathList() {
		ArrayList<String> cueFilePaths = new ArrayList<String>();
		if(audioCueFilePaths == null || audioCueFilePaths.isEmpty()) {
			return cueFilePaths;
		}
		// String.split drops trailing empty tokens but keeps inner ones: "a.wav,,b.wav" gives
		// three entries with an empty middle one, while "a.wav," gives one.
		String[] cueFilePathStrs = audioCueFilePaths.split(",");
		for(String cueFilePath : cueFilePathStrs) {
			cueFilePaths.add(cueFilePath);
		}
		return cueFilePaths;
	}

	// Parses each comma-separated token as an int; the list has one entry per token, so its size
	// matches the parsed path list only when both strings have the same token count.
	public List<Integer> provideAudioCueTimes() {
		List<Integer> cueTimes = new ArrayList<Integer>();
		if(audioCueTimes == null || audioCueTimes.isEmpty()) {
			return cueTimes;
		}
		String[] cueTimeStrs = audioCueTimes.split(",");
		for(String cueTimeStr : cueTimeStrs) {
			// Integer.parseInt does not trim, so " 500" in "0, 500" fails and is stored as 0, as
			// is any non-numeric token.
			try {
				cueTimes.add(Integer.parseInt(cueTimeStr));
			} catch (NumberFormatException e) {
				//add 0
				cueTimes.add(0);
			}
		}
		return cueTimes;
	}

	// Falls back to conditionName when the display name is null or empty.
	public String provideConditionDisplayName(){
		if(conditionDisplayName != null && !conditionDisplayName.equals("")){
			return conditionDisplayName;
		}else{
			// In the RCP context the fallback is also written back through the setter, which fires
			// a property change, so even read-only callers such as displayName, equals and copy
			// can change this object there.
			if(AppContext.isRcp()){
				setConditionDisplayName(conditionName);
			}
			return conditionName;
		}
	}

	// Unlike provideTrials, this keeps deleted trials; it sorts a copy with
	// Trial.TrialDateComparator and leaves the trials set untouched.
	public ArrayList<Trial> providedDateSortedTrials() {
		ArrayList<Trial> arrayList = new ArrayList<Trial>(trials);
		Collections.sort(arrayList, new Trial.TrialDateComparator());
		return arrayList;
	}

	// A definition with no study, or whose study is deleted, always reports deleted; only with a
	// live study does its own flag from the superclass decide.
	@Override
	public boolean provideDeleted() {
		if((getStudy()!= null) && !getStudy().provideDeleted()){
			return super.provideDeleted();
		}else{
			return true;
		}
	}

	
	// Returns false only when includeBeeps is exactly false; null and true both give true.
	public Boolean provideIncludeBeeps() {
		if (includeBeeps != null) {
			if(includeBeeps == false) {
				return false;
			}
		}

		return true;
	
	}

	// Copies the constraints into a new set and removes deleted ones from the copy, so the mapped
	// collection is not changed.
	public Set<IntegrityConstraint> provideIntegrtyConstraints() {
		Set<IntegrityConstraint> tmpConstraints = new LiSet();
		tmpConstraints.addAll(getIntegrityConstraints());
		Iterator<IntegrityConstraint> iter = tmpConstraints.iterator();
		while(iter.hasNext()){
			IntegrityConstraint constraint = iter.next();
			if(constraint.provideDeleted()){
				iter.remove();
			}
		}
		
		return tmpConstraints;
		
	}

	@Override
	public Study provideStudy() {
		return study;
	}

	// Same fallback and RCP write-back as provideConditionDisplayName, applied to testDisplayName
	// and testName.
	public String provideTestDisplayName() {
		if(testDisplayName != null && !testDisplayName.equals("")){
			return testDisplayName;
		}else{
			if(AppContext.isRcp()){
				setTestDisplayName(testName);
			}
			return testName;
		}
	}
	
	// Same fallback as provideTestDisplayName but never writes back, whatever the context.
	public String provideTestDisplayName2() {
		if(testDisplayName != null && !testDisplayName.isEmpty()){
			return testDisplayName;
		}else {
			return testName;
		}
	}
	
	// Builds a new list of the trials whose provideDeleted is false; order follows the set's
	// iteration.
	public ArrayList<Trial> provideTrials() {
		ArrayList<Trial> trialsList = new ArrayList<Trial>();
		for (Trial trial : trials) {
			if (!trial.provideDeleted()) {
				trialsList.add(trial);
			}
		}

		return trialsList;
	}
	
	// Each setter in this class follows the same pattern: keep the old value, assign, then fire a
	// property change named after the field, so listeners get both values.
	public void setAdminInstructions(String adminInstructions) {
		String old_adminInstructions = this.adminInstructions;
		this.adminInstructions = adminInstructions;
		propertyChangeSupport().firePropertyChange("adminInstructions",
				old_adminInstructions, adminInstructions);
	}
	public void setAdminInstructionVideoPath(String adminInstructionVideoPath) {
		String old_adminInstructionVideoPath = this.adminInstructionVideoPath;
		this.adminInstructionVideoPath = adminInstructionVideoPath;
		propertyChangeSupport().firePropertyChange("adminInstructionVideoPath",
				old_adminInstructionVideoPath, adminInstructionVideoPath);
	}
	public void setAudioCueFilePaths(String audioCueFilePaths) {
		String old_audioCueFilePaths = this.audioCueFilePaths;
		this.audioCueFilePaths = audioCueFilePaths;
		propertyChangeSupport().firePropertyChange("audioCueFilePaths",
				old_audioCueFilePaths, audioCueFilePaths);
	}
	
	// Writes both cue strings from parallel lists; filePaths must have at least as many entries as
	// times, or get(i) throws. Times [0, 500] with paths ["a.wav", "b.wav"] give "0,500" and
	// "a.wav,b.wav"; empty lists give two empty strings.
	public void setAudioCues(List<Integer> times, List<String> filePaths) {
		String tempAudioCueTimes = "";
		String tempAudioCueFilePaths = "";
		for(int i = 0; i < times.size(); i++) {
			//Time part
			tempAudioCueTimes += times.get(i).intValue();
			//Path part
			tempAudioCueFilePaths += filePaths.get(i);
			// The comma goes between entries only, so no trailing comma is left to be dropped by
			// split when the strings are read back.
			if(i < times.size() - 1) {
				tempAudioCueTimes += ",";
				tempAudioCueFilePaths += ",";
			}
		}
		// Times are set before paths, so a listener on audioCueTimes sees the new times alongside
		// the old paths.
		this.setAudioCueTimes(tempAudioCueTimes);
		this.setAudioCueFilePaths(tempAudioCueFilePaths);
	}
	public void setAudioCueTimes(String audioCueTimes) {
		String old_audioCueTimes = this.audioCueTimes;
		this.audioCueTimes = audioCueTimes;
		propertyChangeSupport().firePropertyChange("audioCueTimes",
				old_audioCueTimes, audioCueTimes);
	}

	public void setConditionDisplayName(String conditionDisplayName) {
		String old_conditionDisplayName = this.conditionDisplayName;
		this.conditionDisplayName = conditionDisplayName;
		propertyChangeSupport().firePropertyChange("conditionDisplayName",
				old_conditionDisplayName, conditionDisplayName);
	}

	public void setConditionName(String conditionName) {
		String old_conditionName = this.conditionName;
		this.conditionName = conditionName;
		propertyChangeSupport().firePropertyChange("conditionName",
				old_conditionName, conditionName);
	}

	public void setDisplayColor(String displayColor) {
		String old_displayColor = this.displayColor;
		this.displayColor = displayColor;
		propertyChangeSupport().firePropertyChange("displayColor",
				old_displayColor, displayColor);
	}
	
	public void setEndDelay(int endDelay) {
		int old_endDelay = this.endDelay;
		this.endDelay = endDelay;
		propertyChangeSupport().firePropertyChange("endDelay",
				old_endDelay, endDelay);
	}
	
	
	// Unlike the other setters, this fires no property change.
	public void setId(long id) {
		this.id = id;
	}
	
	public void setIncludeBeeps(Boolean includeBeeps) {
		Boolean old_includeBeeps = this.includeBeeps;
		this.includeBeeps = includeBeeps;
		propertyChangeSupport().firePropertyChange("includeBeeps",
				old_includeBeeps, includeBeeps);
	}

	// Replaces the whole set; the old set is passed to listeners as the previous value.
	public void setIntegrityConstraints(Set<IntegrityConstraint> integrityConstraints) {
		Set<IntegrityConstraint> old_integrityConstraints = this.integrityConstraints;
		this.integrityConstraints = integrityConstraints;
		propertyChangeSupport().firePropertyChange("integrityConstraints",
				old_integrityConstraints, integrityConstraints);
	}
	
	public void setRecordDurationSeconds(int recordDurationSeconds) {
		int old_recordDurationSeconds = this.recordDurationSeconds;
		this.recordDurationSeconds = recordDurationSeconds;
		propertyChangeSupport().firePropertyChange("recordDurationSeconds",
				old_recordDurationSeconds, recordDurationSeconds);
	}
	
	public void setRecordType(RecordDurationType recordType) {
		RecordDurationType old_recordType = this.recordType;
		this.recordType = recordType;
		propertyChangeSupport().firePropertyChange("recordType",
				old_recordType, recordType);
	}
	
	public void setStartDelay(int startDelay) {
		int old_startDelay = this.startDelay;
		this.startDelay = startDelay;
		propertyChangeSupport().firePropertyChange("startDelay",
				old_startDelay, startDelay);
	}
	
	// Changes only this side of the link; the study's testDefinitions collection is not updated
	// here.
	public void setStudy(Study study) {
		Study old_study = this.study;
		this.study = study;
		propertyChangeSupport().firePropertyChange("study", old_study, study);
	}
	
	public void setSubjectInstructions(String subjectInstructions) {
		String old_subjectInstructions = this.subjectInstructions;
		this.subjectInstructions = subjectInstructions;
		propertyChangeSupport().firePropertyChange("subjectInstructions",
				old_subjectInstructions, subjectInstructions);
	}
	public void setSubjectInstructionVideoPath(String subjectInstructionVideoPath) {
		String old_subjectInstructionVideoPath = this.subjectInstructionVideoPath;
		this.subjectInstructionVideoPath = subjectInstructionVideoPath;
		propertyChangeSupport().firePropertyChange("subjectInstructionVideoPath",
				old_subjectInstructionVideoPath, subjectInstructionVideoPath);
	}
	
	public void setTestDefinitionOrderedReferences(Set<TestDefinitionOrderedReference> testDefinitionOrderedReferences) {
		Set<TestDefinitionOrderedReference> old_testDefinitionOrderedReferences = this.testDefinitionOrderedReferences;
		this.testDefinitionOrderedReferences = testDefinitionOrderedReferences;
		propertyChangeSupport().firePropertyChange("testDefinitionOrderedReferences",
				old_testDefinitionOrderedReferences, testDefinitionOrderedReferences);
	}
	
	public void setTestDisplayName(String testDisplayName) {
		String old_testDisplayName = this.testDisplayName;
		this.testDisplayName = testDisplayName;
		propertyChangeSupport().firePropertyChange("testDisplayName",
				old_testDisplayName, testDisplayName);
	}
	
	
	public void setTestName(String testName) {
		String old_testName = this.testName;
		this.testName = testName;
		propertyChangeSupport().firePropertyChange("testName", old_testName,
				testName);
	}
	
	
	// Replacing the set does not change the trials' own testDefinition, which owns the mapping.
	public void setTrials(Set<Trial> trials) {
		Set<Trial> old_trials = this.trials;
		this.trials = trials;
		propertyChangeSupport().firePropertyChange("trials", old_trials, trials);
	}



	// visible takes no part in equals, so two definitions that differ only here compare equal.
	public void setVisible(Boolean visible) {
		Boolean old_visible = this.visible;
		this.visible = visible;
		propertyChangeSupport().firePropertyChange("visible",
				old_visible, visible);
	}
	
}
