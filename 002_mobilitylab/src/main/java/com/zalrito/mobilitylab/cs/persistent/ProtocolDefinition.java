/*
 * Persists a protocol as a JPA entity in table protocol_definition. Each protocol belongs to a
 * Study and is linked to ordered test-definition references. Test names, test conditions and test
 * iteration counts are each packed into one text column, joined by the "::" delimiter. The put
 * methods build those strings from arrays and the provide methods split them back into lists, so
 * both sides must use the same delimiter. Each setter captures the old value and fires a property
 * change, and copy goes through those setters. The provide methods also substitute defaults for
 * nullable fields, and provideTestDefinitions resolves names and conditions into TestDefinition
 * objects through TestTypesUtil.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.AssignmentPermission;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.gwt.client.gwittir.customiser.ExpandableLabelCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;

import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;

import java.util.ArrayList;
import java.util.HashMap;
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

import org.hibernate.annotations.Type;

/**
 * 
 * This class contains details about a protocol
 *
 */
@Entity
@Table(name = "protocol_definition")
@Bean
@ObjectActions(
//@formatter:off
{
	// View, edit, create and delete actions are offered. The permissions below all need admin
	// access: read with RULE_STUDY_READ, and create, write and delete with RULE_STUDY_WRITE.
	@Action(actionClass = ViewAction.class),
	@Action(actionClass = EditAction.class),
	@Action(actionClass = CreateAction.class),
	@Action(actionClass = DeleteAction.class)
})
@SequenceGenerator(allocationSize = 1, name = "protocol_definition_id_seq", sequenceName = "protocol_definition_id_seq")
//@formatter:on
@ObjectPermissions(
//@formatter:off
create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"),
read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"),
write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"),
delete = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE")
//@formatter:on
)
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class ProtocolDefinition extends MxEntity implements HasStudy, SearchResult {
    // Separator for the packed names, conditions and iterations columns. String.split treats it as
    // a regular expression, which matches it literally because ':' is not a metacharacter. A
    // stored entry that itself contains "::" reads back as two entries.
    private static final String DELIMITER = "::";

	/**
	 * Enum which indicates the recording context which defines how a test is
	 * conducted.
	 */
	@Reflected
	public enum RecordingContext {
		CLINIC, VIRTUAL, BOTH;

		// BOTH matches any context
		boolean matches(final RecordingContext recordingContext) {
			// BOTH on either side matches anything; otherwise only equal values match. Example:
			// CLINIC against BOTH gives true, and CLINIC against VIRTUAL reaches the equality test
			// and gives false. A null argument matches only when this value is BOTH.
			if ((this == BOTH) || (recordingContext == BOTH)) {
				return true;
			}
			if (this == recordingContext) {
				return true;
			}
			return false;
		}
	}

	// Owning study. A null study makes provideDeleted report true, and it is passed unchanged to
	// TestTypesUtil in provideTestDefinitions.
	private Study study;

	private String name = "";

	// Packed names such as "walk::turn". Entry i is paired with entry i of testConditions in
	// provideTestDefinitions. The empty default makes provideTestNames return an empty list.
	private String testNames = "";

	private String testConditions = "";

	// Packed whole numbers such as "3::2", parsed by provideTestIterations. A non-numeric entry
	// makes Integer.parseInt throw NumberFormatException there and in provideNumberOfTests.
	@Deprecated
	private String testIterations = "";

	// The BOTH default matches every context in RecordingContext.matches. The setter still accepts
	// null, which provideRecordingContext maps back to BOTH.
	private RecordingContext recordingContext = RecordingContext.BOTH;

	// Boxed, so it can hold null; provideIsSiteUserQualification reads null as false.
	private Boolean isSiteUserQualification = false;

	// Zero until the sequence generator assigns a value. With allocationSize 1, each new row takes
	// the next sequence value directly.
	protected volatile long id = 0L;

	// Starts as an empty set rather than null, so a new, unsaved protocol can be iterated.
	private Set<TestDefinitionOrderedReference> testDefinitionOrderedReferences = new LiSet<TestDefinitionOrderedReference>();

	// Boxed, so it can hold null; provideVisible reads null as visible.
	private Boolean visible = true;

	/**
	 * Empty constructor
	 */
	public ProtocolDefinition() {
	}

	public ProtocolDefinition(final long id) {
		this.id = id;
	}

	public ProtocolDefinition(final String name) {
		this.name = name;
	}

	// Copies only the scalar fields, each through its setter, so every change fires a property
	// event. Id, study and testDefinitionOrderedReferences stay as they were on this object.
	public void copy(final ProtocolDefinition protocolDefinitionToBeCopied) {		
		this.setName(protocolDefinitionToBeCopied.getName());
		this.setTestNames(protocolDefinitionToBeCopied.getTestNames());
		this.setTestConditions(protocolDefinitionToBeCopied.getTestConditions());
		this.setTestIterations(protocolDefinitionToBeCopied.getTestIterations());
		this.setRecordingContext(protocolDefinitionToBeCopied.getRecordingContext());
		this.setIsSiteUserQualification(protocolDefinitionToBeCopied.getIsSiteUserQualification());
		this.setVisible(protocolDefinitionToBeCopied.getVisible());
	}

	@Override
	public String displayName() {
		return this.name;
	}

	// Keys match the property names. recordingContext goes in as the enum value, not its name. Id,
	// study and the references set are left out, and null fields become null entries, which
	// HashMap allows.
	public Map<String, Object> generateJsonMap() {
		final Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("name", this.name);
		jsonMap.put("testNames", this.testNames);
		jsonMap.put("testConditions", this.testConditions);
		jsonMap.put("testIterations", this.testIterations);
		jsonMap.put("recordingContext", this.recordingContext);
		jsonMap.put("isSiteUserQualification", this.isSiteUserQualification);
		jsonMap.put("visible", this.visible);
		return jsonMap;
	}

	// Mapping annotations sit on the getters, so the persistence layer uses property access for
	// this entity. The generator name refers to the class-level @SequenceGenerator.
	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "protocol_definition_id_seq")
	public long getId() {
		return this.id;
	}

	@Display(name = "Is site user qualification", orderingHint = 25)
	public Boolean getIsSiteUserQualification() {
		return this.isSiteUserQualification;
	}

	@Display(name = "Name", orderingHint = 5)
	@ModalDisplay(
	//@formatter:off
		@ModalDisplay.Modal(
			mode = ModalDisplay.Mode.MULTIPLE_READ,
			custom = @Custom(customiserClass = ModelPlaceCustomiser.class)
		)
	//@formatter:on
	)
	public String getName() {
		return this.name;
	}

	@Enumerated(EnumType.STRING)
	@Display(name = "Recording Context", orderingHint = 23)
	public RecordingContext getRecordingContext() {
		return this.recordingContext;
	}

	// Loaded lazily. @Association names Study.protocolDefinitions as the other side of this link,
	// and assigning a study is gated by the RULE_ASSIGNMENT_SIMULATES_CREATION permission.
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = Study.class, propertyName = "protocolDefinitions")
	@Display(name = "Study", orderingHint = 1)
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	public Study getStudy() {
		return this.study;
	}

	// Stored as a text column, not a length-limited one, holding the "::"-joined conditions.
	// Multi-row views show it as an expandable popup label with maxLabelWidth 30.
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Test Conditions", orderingHint = 16)
	@ModalDisplay(
	//@formatter:off
		@ModalDisplay.Modal(
			mode = ModalDisplay.Mode.MULTIPLE_READ,
			custom = @Custom(
				customiserClass = ExpandableLabelCustomiser.class,
				parameters = {
					@NamedParameter(name = "forceColumnWidth", booleanValue = true),
					@NamedParameter(name = "SHOW_AS_POPUP", booleanValue = true),
					@NamedParameter(name = "showNewlinesAsBreaks", booleanValue = false),
					@NamedParameter(name = "maxLabelWidth", intValue = 30)
				}
			)
		)
	)
	public String getTestConditions() {
		return this.testConditions;
	}

	// Inverse side of the link: mappedBy makes TestDefinitionOrderedReference.protocolDefinition
	// own the foreign key. Changes made only to this set are therefore not written to the
	// database.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "protocolDefinition", targetEntity = TestDefinitionOrderedReference.class)
	@Association(implementationClass = TestDefinitionOrderedReference.class, propertyName = "protocolDefinition")
	public Set<TestDefinitionOrderedReference> getTestDefinitionOrderedReferences() {
		return this.testDefinitionOrderedReferences;
	}

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Test Iterations", orderingHint = 17)
	@ModalDisplay(
	//@formatter:off
		@ModalDisplay.Modal(
			mode = ModalDisplay.Mode.MULTIPLE_READ,
			custom = @Custom(
				customiserClass = ExpandableLabelCustomiser.class,
				parameters = {
					@NamedParameter(name = "forceColumnWidth", booleanValue = true),
					@NamedParameter(name = "SHOW_AS_POPUP", booleanValue = true),
					@NamedParameter(name = "showNewlinesAsBreaks", booleanValue = false),
					@NamedParameter(name = "maxLabelWidth", intValue = 30)
				}
			)
		)
	)
	public String getTestIterations() {
		return this.testIterations;
	}

	// Returns the raw packed string; provideTestNames is the split form.
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Test Names", orderingHint = 10)
	@ModalDisplay(
	//@formatter:off
		@ModalDisplay.Modal(
			mode = ModalDisplay.Mode.MULTIPLE_READ,
			custom = @Custom(
				customiserClass = ExpandableLabelCustomiser.class,
				parameters = {
					@NamedParameter(name = "forceColumnWidth", booleanValue = true),
					@NamedParameter(name = "SHOW_AS_POPUP", booleanValue = true),
					@NamedParameter(name = "showNewlinesAsBreaks", booleanValue = false),
					@NamedParameter(name = "maxLabelWidth", intValue = 30)
				}
			)
		)
	)
	public String getTestNames() {
		return this.testNames;
	}

	@Display(name = "Visible", orderingHint = 100)
	public Boolean getVisible() {
		return this.visible;
	}

	@Override
	public boolean provideDeleted() {
		// A protocol with no study, or whose study is deleted, counts as deleted whatever its own
		// state. Only otherwise does the inherited check decide.
		if (this.getStudy() == null || this.getStudy().provideDeleted()) {
			return true;
		}
		return super.provideDeleted();
	}

	public Boolean provideIsSiteUserQualification() {
		return this.isSiteUserQualification == null ? false : this.isSiteUserQualification;
	}

	// Sums the parsed iteration counts, e.g. "3::2::5" gives 3 + 2 + 5 = 10. Null or empty
	// iterations give 0, and a sum past Integer.MAX_VALUE wraps as int addition does.
	public int provideNumberOfTests() {
		int numTrials = 0;
		for (final int nIterations : this.provideTestIterations()) {
			numTrials += nIterations;
		}
		return numTrials;
	}

	public RecordingContext provideRecordingContext() {
		return this.recordingContext == null ? RecordingContext.BOTH : this.recordingContext;
	}

	@Override
	public Study provideStudy() {
		return this.study;
	}

	/**
	 * Convenience method to fetch the conditions as a list of strings.
	 * 
	 * @return the formatted conditions.
	 */
	public List<String> provideTestConditions() {
		return this.provideTestConditions(ProtocolDefinition.DELIMITER);
	}

	/**
	 * Convenience method to fetch the conditions as a list of strings.
	 * 
	 * @param delimiter
	 *            - specific delimiter to use.
	 * @return the formatted conditions.
	 */
	public List<String> provideTestConditions(final String delimiter) {
		final ArrayList<String> conditions = new ArrayList<String>();
		// Needed because "".split returns a one-element array holding "", which would produce one
		// blank condition instead of none.
		if ((this.testConditions == null) || this.testConditions.isEmpty()) {
			return conditions;
		}
		// String.split drops trailing empty pieces, so "a::b::" gives [a, b]. A gap in the middle
		// keeps an empty entry: "a::::b" gives [a, "", b].
		for (final String testCondition : this.testConditions.split(delimiter)) {
			conditions.add(testCondition);
		}
		return conditions;
	}

	public List<TestDefinition> provideTestDefinitions() {
		final List<TestDefinition> definitions = new ArrayList<TestDefinition>();
		final List<String> testNames = provideTestNames();
		final List<String> conditionNames = provideTestConditions();
		// Pairs entries by position: names "walk::turn" with conditions "fast::slow" give
		// walk/fast, then turn/slow. The loop runs over the names, so conditions beyond the last
		// name are ignored, and fewer conditions than names makes conditionNames.get throw
		// IndexOutOfBoundsException.
		for (int i = 0; i < testNames.size(); i++) {
			definitions.add(TestTypesUtil.getTestDefinition(this.study, testNames.get(i), conditionNames.get(i)));
		}
		return definitions;
	}

	public List<Integer> provideTestIterations() {
		return this.provideTestIterations(ProtocolDefinition.DELIMITER);
	}

	public List<Integer> provideTestIterations(final String delimiter) {
		final List<Integer> iterationList = new ArrayList<Integer>();
		if ((this.testIterations == null) || this.testIterations.isEmpty()) {
			return iterationList;
		}
		for (final String iterationStr : this.testIterations.split(delimiter)) {
			// Each piece must be a plain decimal integer; parseInt does not trim, so " 3" would
			// throw.
			iterationList.add(Integer.parseInt(iterationStr));
		}
		return iterationList;
	}

	/**
	 * Convenience method to fetch the test names as a list of strings.
	 * 
	 * @return the formatted test names.
	 */
	public List<String> provideTestNames() {
		return this.provideTestNames(ProtocolDefinition.DELIMITER);
	}

	/**
	 * Convenience method to fetch the test names as a list of strings.
	 * 
	 * @param delimiter
	 *            - specific delimiter to use.
	 * @return the formatted names.
	 */
	public List<String> provideTestNames(final String delimiter) {
		final ArrayList<String> names = new ArrayList<String>();
		if ((this.testNames == null) || this.testNames.isEmpty()) {
			return names;
		}
		for (final String testName : this.testNames.split(delimiter)) {
			names.add(testName);
		}
		return names;
	}

	public Boolean provideVisible() {
		// Null counts as visible; otherwise the stored value is returned through the getter.
		return this.visible == null ? true : this.getVisible();
	}

	// setters

	public void putTestConditions(final String[] testConditions) {
		// Puts the delimiter only between elements, so {"fast","slow"} becomes "fast::slow" and a
		// single element gets no delimiter. The joined string goes through setTestConditions, so
		// one change event fires for the whole array.
		String catTestConditions = "";
		final int length = Ax.length(testConditions);
		for (int i = 0; i < length; i++) {
			catTestConditions += testConditions[i];
			if (i < (length - 1)) {
				catTestConditions += ProtocolDefinition.DELIMITER;
			}
		}
		this.setTestConditions(catTestConditions);
	}

	public void putTestIterations(final Integer[] testIterations) {
		String catTestIterations = "";
		final int length = Ax.length(testIterations);
		for (int i = 0; i < length; i++) {
			// Each Integer is appended by string conversion, so {3, 2} becomes "3::2", which
			// provideTestIterations parses back to [3, 2].
			catTestIterations += testIterations[i];
			if (i < (length - 1)) {
				catTestIterations += ProtocolDefinition.DELIMITER;
			}
		}
		this.setTestIterations(catTestIterations);
	}

	public void putTestNames(final String[] testNames) {
		String catTestNames = "";
		final int length = Ax.length(testNames);
		for (int i = 0; i < length; i++) {
			// Same joining as putTestConditions; an element containing "::" reads back as two
			// names.
			catTestNames += testNames[i];
			if (i < (length - 1)) {
				catTestNames += ProtocolDefinition.DELIMITER;
			}
		}
		this.setTestNames(catTestNames);
	}

	public void setId(final long id) {
		this.id = id;
	}

	public void setIsSiteUserQualification(final Boolean isSiteUserQualification) {
		// The old value is captured before assignment so the event carries both values. Listeners
		// run after the new value is already stored.
		final Boolean old_isSiteUserQualification = this.isSiteUserQualification;
		this.isSiteUserQualification = isSiteUserQualification;
		this.propertyChangeSupport().firePropertyChange("isSiteUserQualification", old_isSiteUserQualification,
				isSiteUserQualification);
	}

	public void setName(final String name) {
		final String old_name = this.name;
		this.name = name;
		this.propertyChangeSupport().firePropertyChange("name", old_name, name);
	}

	public void setRecordingContext(final RecordingContext recordingContext) {
		final RecordingContext old_recordingContext = this.recordingContext;
		this.recordingContext = recordingContext;
		this.propertyChangeSupport().firePropertyChange("recordingContext", old_recordingContext, recordingContext);
	}

	public void setStudy(final Study study) {
		final Study old_study = this.study;
		this.study = study;
		this.propertyChangeSupport().firePropertyChange("study", old_study, study);
	}

	public void setTestConditions(final String testConditions) {
		final String old_testConditions = this.testConditions;
		this.testConditions = testConditions;
		this.propertyChangeSupport().firePropertyChange("testConditions", old_testConditions, testConditions);
	}

	public void setTestDefinitionOrderedReferences(
			final Set<TestDefinitionOrderedReference> testDefinitionOrderedReferences) {
		final Set<TestDefinitionOrderedReference> old_testDefinitionOrderedReferences = this.testDefinitionOrderedReferences;
		// The whole set is replaced, not merged, and the event carries the previous set.
		this.testDefinitionOrderedReferences = testDefinitionOrderedReferences;
		this.propertyChangeSupport().firePropertyChange("testDefinitionOrderedReferences", old_testDefinitionOrderedReferences,
				testDefinitionOrderedReferences);
	}

	public void setTestIterations(final String testIterations) {
		final String old_testIterations = this.testIterations;
		this.testIterations = testIterations;
		this.propertyChangeSupport().firePropertyChange("testIterations", old_testIterations, testIterations);
	}

	public void setTestNames(final String testNames) {
		final String old_testNames = this.testNames;
		this.testNames = testNames;
		this.propertyChangeSupport().firePropertyChange("testNames", old_testNames, testNames);
	}

	public void setVisible(final Boolean visible) {
		final Boolean old_visible = this.visible;
		this.visible = visible;
		this.propertyChangeSupport().firePropertyChange("visible", old_visible, visible);
	}
}
