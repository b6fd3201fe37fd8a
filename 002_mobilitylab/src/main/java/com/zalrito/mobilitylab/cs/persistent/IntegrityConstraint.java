/*
 * A persisted data-quality rule that compares one statistic of a Metric (mean, standard deviation
 * or vector length) against a threshold using a comparison type, and carries a severity. The rule
 * names its metric by class, group and name strings. Group and name are the key used to look up
 * the matching MetricDefinition through MetricDefinitionsUtil, which in turn yields the message ID
 * and the human-readable failure text. The static idMapToJSON runs through every definition and
 * enum combination to build a message catalogue keyed by those IDs. Each constraint belongs to a
 * TestDefinition, from which its study and deleted state are derived, and most setters fire
 * property-change events for bound editing.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.AssignmentPermission;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.Modal;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.Mode;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay.RequireSpecified;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.gwt.client.gwittir.customiser.DomainObjectSuggestCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.DomainObjectSuggestCustomiser.Args;
import cc.alcina.framework.gwt.client.gwittir.widget.BoundSuggestOracleResponseType.BoundSuggestOracleModel;

import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitionsUtil;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricCardinality;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Bean
@ObjectActions(value = { @Action(actionClass = ViewAction.class),
		@Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class),
		@Action(actionClass = DeleteAction.class)
		})
@SequenceGenerator(name = "integrity_constraint_id_seq", sequenceName = "integrity_constraint_id_seq")
@ObjectPermissions(
		create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"),
		read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"),
		write = @Permission(access = AccessLevel.ADMIN ,rule = "RULE_STUDY_WRITE"),
		delete = @Permission(access = AccessLevel.ADMIN ,rule = "RULE_STUDY_WRITE"))
@Table (name = "integrity_constraint")
@RequireSpecified(Mode.MULTIPLE_ANY)
public class IntegrityConstraint extends MxEntity implements HasStudy, BoundSuggestOracleModel, SearchResult{
	
	
	// Builds a message catalogue. For each metric definition and every pairing of the five
	// constraint types with the three statistics, it makes a throwaway constraint and maps its
	// message ID to its failure text. With two definitions that is 2 × 5 × 3 = 30 puts, and
	// entries whose IDs coincide overwrite each other. The catalogue is returned nested under the
	// key "eng".
	public static Map<String, Object> idMapToJSON() {
	    HashMap<String,Object> IDmap = new HashMap<>();
		List<MetricDefinition> metricDefinitions = MetricDefinitionsUtil.getMetricDefinitions();
		for( MetricDefinition metricDef : metricDefinitions ) {
			for( ConstraintType constraintType : ConstraintType.values()) {
				for( ConstraintStatistic constraintStatistic : ConstraintStatistic.values() ) {
					// Only group and name are set, because getMessageID and provideMessageText
					// look the definition up from those two fields rather than from the
					// metricDefinition field.
					IntegrityConstraint intC = new IntegrityConstraint();
			        intC.setMetricGroup(metricDef.getGroupName());
			        intC.setMetricName(metricDef.getName());
			        intC.setConstraintType(constraintType);
			        intC.setConstraintStatistic(constraintStatistic);
			        IDmap.put(intC.getMessageID(), intC.provideMessageText());
				}
			}
		}
		// This is put after the loop, so its text replaces any entry that a constraint without a
		// matching definition left under the same key.
		IDmap.put("INTEGRITY_NO_METRIC_DEF", "No metric definition found that matches the data quality check: ");
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("eng", IDmap);
		return jsonMap;
	}

	public IntegrityConstraint() {

	}

	// Assigns fields directly, so no property-change events fire and the transient
	// metricDefinition stays null until it is set.
	public IntegrityConstraint(String metricClass, String groupName, String metricName, ConstraintType constraintType,
			ConstraintStatistic constraintStatistic, ConstraintSeverity constraintSeverity, Double value) {
		super();
		this.metricClass = metricClass;
		this.metricGroup = groupName;
		this.metricName = metricName;
		this.constraintType = constraintType;
		this.constraintStatistic = constraintStatistic;
		this.constraintSeverity = constraintSeverity;
		this.value = value;
	}

	public IntegrityConstraint(long id) {
		super();
		this.id = id;
	}
	
	// Returns true when the chosen statistic of the metric satisfies the comparison against value,
	// and false when the metric or its statistic is null. For example, a MEAN of 4.5 against a
	// value of 5.0 gives compare -1, so LESS_THAN passes and MORE_THAN_OR_EQ fails.
	// constraintStatistic and constraintType must be non-null, because switching on a null enum
	// throws NullPointerException.
	public boolean checkIntegrity( Metric metric ) {
		if( metric == null ) {
			return false; }
		
		Double metricStatistic = null;
		switch( this.constraintStatistic ) {
		case MEAN:
			metricStatistic = metric.getMean();
			break;
		case STDEV:
			metricStatistic = metric.getStd();
			break;
		case LENGTH:
			// The vector length is widened to double so that all three statistics compare the same
			// way.
			metricStatistic = (double) metric.provideVectorLength();
			break;
		}
		
		if( metricStatistic == null ) {
			return false; }
		
		// Double.compareTo orders NaN above every other value and -0.0 below 0.0, so these cases
		// differ from the primitive comparison operators.
		int compare = Double.valueOf(metricStatistic).compareTo(this.value);
		
		switch( this.constraintType ) {
		case LESS_THAN:
			if( compare < 0 ) { return true; }
			return false;
		case LESS_THAN_OR_EQ:
			if( compare <= 0 ) { return true; }
			return false;
		case MORE_THAN:
			if( compare > 0 ) { return true; }
			return false;
		case MORE_THAN_OR_EQ:
			if( compare >= 0 ) { return true; }
			return false;
		case EQUAL_TO:
			if( compare == 0 ) { return true; }
			return false;
		}
		// Reached only for a constraint type that has no case above.
		return true;
	}

	@Override
	public String displayName() {
		return Ax.format("%s :: %s :: %s", Ax.blankTo(metricClass, "-"), 
				Ax.blankTo(metricGroup, "-"),
				Ax.blankTo(metricName, "-"));
	}
	
	// Serialises the persisted fields plus localId. The three enum fields must be non-null,
	// because toString is called on them before the safe-string wrapper runs.
	public Map<String, Object> generateJsonMap() {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("metricClass", Util.stringToStringSafe(metricClass));
		jsonMap.put("metricGroup", Util.stringToStringSafe(metricGroup));
		jsonMap.put("metricName", Util.stringToStringSafe(metricName));
		jsonMap.put("constraintType", Util.stringToStringSafe(constraintType.toString()));
		jsonMap.put("constraintStatistic", Util.stringToStringSafe(constraintStatistic.toString()));
		jsonMap.put("constraintSeverity", Util.stringToStringSafe(constraintSeverity.toString()));
		// value and id are put as boxed numbers, not strings.
		jsonMap.put("value", value);
		jsonMap.put("id", id);
		jsonMap.put("localId", getLocalId());
		return jsonMap;
	}


	@Reflected
	public enum ConstraintType {
		LESS_THAN,
		LESS_THAN_OR_EQ,
		MORE_THAN,
		MORE_THAN_OR_EQ,
		EQUAL_TO
	};
	
	@Reflected
	public enum ConstraintSeverity {
		INFO,
		WARNING,
		ERROR
	};

	@Reflected
	public enum ConstraintStatistic {
		MEAN,
		STDEV,
		LENGTH
	};
	
	
	// Holds the many-to-one, foreign-key side of the link whose other end is
	// TestDefinition.integrityConstraints.
	private TestDefinition testDefinition;
	private String metricClass;
	private String metricGroup;
	private String metricName;
	// With the no-argument constructor these defaults give a rule of mean less than 0 at severity
	// ERROR.
	private double value = 0;
	private ConstraintType constraintType = ConstraintType.LESS_THAN;
	private ConstraintStatistic constraintStatistic = ConstraintStatistic.MEAN;
	private ConstraintSeverity constraintSeverity = ConstraintSeverity.ERROR;
	// Held in memory only, since its getter is @Transient. After loading it is null, and
	// provideMetricDefinition recovers the definition from group and name.
	private MetricDefinition metricDefinition;
	protected volatile long id = 0;

	@Enumerated(EnumType.STRING)
	@Display(name = "Constraint Severity", orderingHint = 26)
	@ModalDisplay(
			@Modal(mode = Mode.MULTIPLE_READ))
	public ConstraintSeverity getConstraintSeverity() {
		return constraintSeverity;
	}

	@Enumerated(EnumType.STRING)
	@Display(name = "Constraint Statistic", orderingHint = 25)
	@ModalDisplay(
			@Modal(mode = Mode.MULTIPLE_READ))
	public ConstraintStatistic getConstraintStatistic() {
		return constraintStatistic;
	}

	@Enumerated(EnumType.STRING)
	@Display(name = "Constraint Type", orderingHint = 24)
	@ModalDisplay(
			@Modal(mode = Mode.MULTIPLE_READ))
	public ConstraintType getConstraintType() {
		return constraintType;
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "integrity_constraint_id_seq")
	public long getId() {
		return this.id;
	}

	@Transient
	@Display(name = "Message ID", orderingHint = 31, displayMask = 4 | 1)
	@ModalDisplay(
			@Modal(mode = Mode.MULTIPLE_READ))
	public String getMessageID() {
		// Looks the definition up afresh rather than reading the metricDefinition field. For
		// identifier <identifier>, MORE_THAN and MEAN, the result is
		// INTEGRITY_<identifier>_MORE_THAN_MEAN. With no match, every constraint shares the single
		// fallback ID.
		MetricDefinition metricDefinition = provideMetricDefinition();
		if( metricDefinition == null) {
			return "INTEGRITY_NO_METRIC_DEF"; }
		String ID = "INTEGRITY_" + metricDefinition.getIdentifier() + "_" +
				this.constraintType.toString() + "_" + this.constraintStatistic.toString();
		return ID;
	}

	@Display(name = "Metric Class", orderingHint = 21, displayMask = 4 | 1)
	@ModalDisplay(
			@Modal(mode = Mode.MULTIPLE_READ))
	public String getMetricClass() {
		return metricClass;
	}

	// The value set here drives the persisted group and name through setMetricDefinition; the
	// field itself is not stored.
	@Transient
	@Custom(customiserClass = DomainObjectSuggestCustomiser.class)
	@Args(targetClass = MetricDefinition.class, showOnFocus = true)
	@Display(name = "Metric", orderingHint = 20)
	@ModalDisplay(
			@Modal(mode = Mode.MULTIPLE_READ))
	public MetricDefinition getMetricDefinition() {
		return metricDefinition;
	}

	@Display(name = "Metric Group", orderingHint = 22, displayMask = 4 | 1)
	@ModalDisplay(
			@Modal(mode = Mode.MULTIPLE_READ))
	public String getMetricGroup() {
		return metricGroup;
	}

	@Display(name = "Metric Name", orderingHint = 23, displayMask = 4 | 1)
	@ModalDisplay(
			@Modal(mode = Mode.MULTIPLE_READ))
	public String getMetricName() {
		return metricName;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = TestDefinition.class, propertyName = "integrityConstraints")
	@Display(name = "TestDefinition", orderingHint = 1)
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	 public TestDefinition getTestDefinition() {
		  return this.testDefinition;
	}

	@Display(name = "Value", orderingHint = 30 )
	@ModalDisplay(
			@Modal(mode = Mode.MULTIPLE_READ))
	public double getValue() {
		return value;
	}

	@Override
	public boolean provideDeleted() {
		// A constraint with no test definition, or whose test definition is deleted, counts as
		// deleted even if its own flag is not set.
		if( getTestDefinition() == null || getTestDefinition().provideDeleted() ) {
			return true; }
		return super.provideDeleted();
	}
	
	
	// Describes the failure, which is the opposite of the constraint: LESS_THAN reports "larger
	// than or equal". For a MEAN with MORE_THAN on a definition whose cardinality is not ONE, it
	// yields: Data quality check failed. The average value of "<display name>" is smaller than or
	// equal to the specified threshold.
	public String provideMessageText() {
		MetricDefinition metricDefinition = provideMetricDefinition();
		if( metricDefinition == null) {
			return "No metric definition found that matches the data quality check"; }
		String message = "Data quality check failed. ";

		switch( this.constraintStatistic) {
		case MEAN:
			// Cardinality ONE drops the word "average" from the phrase.
			if( metricDefinition.getCardinality().equals(MetricCardinality.ONE)) {
				message += "The value of \"";
			} else {
				message += "The average value of \"";
			}
			break;
		case STDEV:
			message += "The standard deviation of \"";
			break;
		case LENGTH:
			message += "The number of values of \"";
			break;
		}
		message += metricDefinition.provideQualifiedMetricDisplayName();

		switch( this.constraintType ) {
		case LESS_THAN:
			message += "\" is larger than or equal to the specified threshold.";
			break;
		case LESS_THAN_OR_EQ:
			message += "\" is larger than or not equal to the specified threshold.";
			break;
		case MORE_THAN:
			message += "\" is smaller than or equal to the specified threshold.";
			break;
		case MORE_THAN_OR_EQ:
			message += "\" is smaller than or not equal to the specified threshold.";
			break;
		case EQUAL_TO:
			message += "\" is not equal to the specified threshold.";
			break;
		}
		
		return message;
	}

	public MetricDefinition provideMetricDefinition() {
		// Resolved on every call from the current group and name, so changing either one changes
		// the result. Callers here treat a null result as no match.
		MetricDefinition metricDefinition = MetricDefinitionsUtil.getMetricDefinition(getMetricGroup(), getMetricName());
		return metricDefinition;
	}

	@Override
	public Study provideStudy() {
		// Returns null both when there is no test definition and when it is deleted, so a deleted
		// parent hides the study.
		if( this.getTestDefinition() == null ) {
			return null; }
		if( this.getTestDefinition().provideDeleted() ) {
			return null; }
		return this.getTestDefinition().getStudy();
	}

	public void setConstraintSeverity(ConstraintSeverity constraintSeverity) {
		ConstraintSeverity old_constraintSeverity = this.constraintSeverity;
		this.constraintSeverity = constraintSeverity;
		propertyChangeSupport().firePropertyChange("constraintSeverity",
				old_constraintSeverity, constraintSeverity);
	}

	public void setConstraintStatistic(ConstraintStatistic constraintStatistic) {
		ConstraintStatistic old_constraintStatistic = this.constraintStatistic;
		this.constraintStatistic = constraintStatistic;
		propertyChangeSupport().firePropertyChange("constraintStatistic",
				old_constraintStatistic, constraintStatistic);
	}

	
	public void setConstraintType(ConstraintType constraintType) {
		ConstraintType old_constraintType = this.constraintType;
		this.constraintType = constraintType;
		propertyChangeSupport().firePropertyChange("constraintType",
				old_constraintType, constraintType);
	}

	// Unlike most other setters, changing the id fires no property-change event.
	public void setId(long id) {
		this.id = id;
	}

	public void setMetricClass(String metricClass) {
		String old_metricClass = this.metricClass;
		this.metricClass = metricClass;
		propertyChangeSupport().firePropertyChange("metricClass",
				old_metricClass, metricClass);
	}

	// No event fires for this field itself; the group and name setters fire their own. Passing
	// null clears the field but leaves group and name unchanged, and with them the persisted
	// metric reference.
	public void setMetricDefinition(MetricDefinition metricDefinition) {
		this.metricDefinition = metricDefinition;
		if( metricDefinition != null ) {
			this.setMetricGroup(metricDefinition.getGroupName());
			this.setMetricName(metricDefinition.getName());
		}
	}
	

	public void setMetricGroup(String metricGroup) {
		String old_metricGroup = this.metricGroup;
		this.metricGroup = metricGroup;
		propertyChangeSupport().firePropertyChange("metricGroup",
				old_metricGroup, metricGroup);
	}

	public void setMetricName(String metricName) {
		String old_metricName = this.metricName;
		this.metricName = metricName;
		propertyChangeSupport().firePropertyChange("metricName",
				old_metricName, metricName);
	}

	public void setTestDefinition(TestDefinition testDefinition) {
		TestDefinition old_testDefinition = this.testDefinition;
		this.testDefinition = testDefinition;
		propertyChangeSupport().firePropertyChange("testDefinition",
				old_testDefinition, testDefinition);
	}

	public void setValue(double value) {
		double old_value = this.value;
		this.value = value;
		// The doubles are boxed for the event, so listeners receive Double objects.
		propertyChangeSupport().firePropertyChange("value", old_value, value);
	}

}
