/*
 * Persistent record of one named metric measured in a trial, holding a mean, a standard deviation
 * and two number arrays: values and timings. Each array is stored as comma-joined text. The put
 * methods format an array into that text and keep the array as a cache. The serialized setters
 * clear the cache, and the provide methods parse the text again on the next read, turning tokens
 * that cannot be parsed into NaN. Names join the group and the metric name, using the group list
 * from MetricDefinitionsUtil. Deletion and the study subject both come from the owning trial.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.gwittir.validator.InstantiableDoubleValidator;
import cc.alcina.framework.common.client.gwittir.validator.NotNullValidator;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.AssignmentPermission;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.Validators;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitionsUtil;
import com.zalrito.mobilitylab.cs.models.MetricGroup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.Type;

/**
 * This class represents specific metrics
 * 
 */
@Entity
@Table(name = "metric")
@Bean
@ObjectActions({ @Action(actionClass = ViewAction.class),
		@Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class),
		@Action(actionClass = DeleteAction.class) })
@SequenceGenerator(allocationSize = 1, name = "metric_id_seq", sequenceName = "metric_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_CREATE"), read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"), delete = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class Metric extends com.zalrito.mobilitylab.cs.persistent.MxEntity
		implements com.zalrito.mobilitylab.cs.persistent.HasStudySubject,
		com.zalrito.mobilitylab.cs.persistent.HasTrial, SearchResult {
	
	/**
	 * Generated serial version UID
	 */
	private static final transient long serialVersionUID = 5333507332148378171L;
	
	// Number of decimal places passed to the rounding call in putTimings; putValues takes its
	// precision from the caller instead.
	public static final int timingDecimalPrecision = 3;

	// Owning trial, loaded lazily through the getTrial mapping; null until set, and several
	// derived answers below branch on that null.
	private com.zalrito.mobilitylab.cs.persistent.Trial trial;

	private String metricClass;
	private String metricGroup;
	private String metricName;
	// Summary statistics; their getters declare a not-null validator, but the fields themselves
	// start as null.
	private Double mean;

	private Double std;

	// Parsed cache of serializedValues, kept out of persistence and serialization; null means it
	// is not parsed yet or there is no text to parse.
	private transient double values[];

	/**
	 * Comma delimited double values
	 */
	private String serializedValues;

	// Parsed cache of serializedTimings, with the same null meaning as the values cache.
	private transient double timings[];

	/**
	 * Comma delimited double timing values (decimal precision = 3)
	 */
	private String serializedTimings;

	// Zero until the metric_id_seq sequence assigns a database id.
	protected volatile long id = 0L;

	/**
	 * This method associates specific trial with the metric
	 * 
	 * @param trial
	 */
	public void adoptTrial(com.zalrito.mobilitylab.cs.persistent.Trial trial) {
		// Store the trial.
		this.trial = trial;
	}

	// Finds the group whose name equals metricGroup and puts its display name in front, so group
	// "gait" with display name "Gait" and metric "speed" gives "Gait/speed"; when there is no
	// matching group the result is the bare metricName.
	@Override
	@Display(name = "Display Name", orderingHint = 24)
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ) })
	public String displayName() {
		List<MetricGroup> metricGroups = MetricDefinitionsUtil
				.getMetricGroups();
		Optional<String> groupDisplayName = metricGroups.stream()
				.filter(g -> g.getName().equals(metricGroup))
				.map(MetricGroup::getDisplayName).findFirst();
		// A null metricGroup never matches a group name, so the null check gives the same result
		// as an empty lookup: no prefix.
		return (metricGroup != null && !groupDisplayName.isEmpty()
				? groupDisplayName.get() + "/" : "") + metricName;
	}

	/**
	 * Builds and returns a map for the purpose of producing json out of this
	 * object
	 * 
	 * @return The map
	 */
	public Map<String, Object> generateJsonMap() {

		// String fields go through Util.stringToStringSafe; mean and std can be null, and values
		// and timings are parsed on demand, so they are null when no serialized text is stored.
		Map<String, Object> metricMap = new HashMap<String, Object>();
		metricMap.put("metricFullName",
				Util.stringToStringSafe(provideMetricFullName()));
		metricMap.put("metricClass", Util.stringToStringSafe(metricClass));
		metricMap.put("metricGroup", Util.stringToStringSafe(metricGroup));
		metricMap.put("metricName", Util.stringToStringSafe(metricName));
		metricMap.put("mean", mean);
		metricMap.put("std", std);
		metricMap.put("values", provideValues());
		metricMap.put("timings", provideTimings());

		return metricMap;
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "metric_id_seq")
	public long getId() {
		return id;
	}

	/**
	 * Returns the mean
	 * 
	 * @return The mean
	 */
	@Display(name = "Mean", orderingHint = 30)
	@Validators({
			@Validator(InstantiableDoubleValidator.class),
			@Validator(NotNullValidator.class) })
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ) })
	public Double getMean() {
		return mean;
	}

	/**
	 * Returns the metric class
	 * 
	 * @return The metric class
	 */
	@Display(name = "Class", orderingHint = 20)
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ) })
	public String getMetricClass() {
		return metricClass;
	}

	/**
	 * Returns the metric group
	 * 
	 * @return The metric group
	 */
	@Display(name = "Group", orderingHint = 23)
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ) })
	public String getMetricGroup() {
		return metricGroup;
	}

	/**
	 * Returns the metric name
	 * 
	 * @return The metric name
	 */
	@Display(name = "Name", orderingHint = 25)
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ) })
	public String getMetricName() {
		return metricName;
	}

	/**
	 * Returns the serialized value timings
	 * 
	 * @return The serialized value timings
	 */
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Timings", orderingHint = 40)
	public String getSerializedTimings() {
		// Raw comma-joined text as stored; callers that want numbers use provideTimings.
		return serializedTimings;
	}

	/**
	 * Returns the serialized values
	 * 
	 * @return The serialized values
	 */
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Values", orderingHint = 45)
	public String getSerializedValues() {
		// Raw comma-joined text as stored; callers that want numbers use provideValues.
		return serializedValues;
	}

	/**
	 * Returns the standard deviation
	 * 
	 * @return The standard deviation
	 */
	@Display(name = "Standard Deviation", orderingHint = 35)
	@Validators({
			@Validator(InstantiableDoubleValidator.class),
			@Validator(NotNullValidator.class) })
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ) })
	public Double getStd() {
		return std;
	}

	/**
	 * Returns the trial the metric is associated with
	 * 
	 * @return The trial
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = com.zalrito.mobilitylab.cs.persistent.Trial.class, propertyName = "metrics")
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	@XmlTransient
	public com.zalrito.mobilitylab.cs.persistent.Trial getTrial() {
		return trial;
	}

	/**
	 * Returns if this metric is deleted or not
	 * 
	 * @return True if deleted
	 */
	@Override
	public boolean provideDeleted() {
		// The inherited flag decides only while a trial is attached and not deleted; with no
		// trial, or a deleted trial, the metric reports itself deleted.
		if (getTrial() != null && !getTrial().provideDeleted()) {
			return super.provideDeleted();
		}
		return true;
	}

	/**
	 * Returns metric full name
	 * 
	 * @return The metric full name
	 */
	public String provideMetricFullName() {
		// Unlike displayName, this uses the group's internal name, which equals metricGroup
		// whenever it matches; so the result is "gait/speed" when "gait" is a known group and just
		// "speed" otherwise.
		List<MetricGroup> metricGroups = MetricDefinitionsUtil
				.getMetricGroups();
		Optional<String> groupName = metricGroups.stream()
				.filter(g -> g.getName().equals(metricGroup))
				.map(MetricGroup::getName).findFirst();
		return (metricGroup != null && !groupName.isEmpty()
				? groupName.get() + "/" : "") + metricName;
	}

	/**
	 * Returns the study subject associated with the metric
	 * 
	 * @return The studySubject
	 */
	@Override
	public com.zalrito.mobilitylab.cs.persistent.StudySubject provideStudySubject() {
		// Goes through the trial; null when no trial is attached.
		return getTrial() == null ? null : getTrial().provideStudySubject();
	}

	/**
	 * Returns the timings for the metric
	 * 
	 * @return The timings
	 */
	@Transient
	public synchronized double[] provideTimings() {
		// Parses only when the cache is empty and text exists, and the method is synchronized so
		// concurrent readers fill the cache once. Empty text gives a zero-length array rather than
		// one blank token, and "1.5,x,2" gives [1.5, NaN, 2.0]. Returns null when both the cache
		// and the text are null.
		if (timings == null && serializedTimings != null) {
			String doubleStrings[] = serializedTimings.isEmpty() ? new String[0]
					: serializedTimings.split(",");
			int length = Ax.length(doubleStrings);
			timings = new double[length];
			for (int i = 0; i < length; i++) {
				try {
					// Double.valueOf reads the literal "NaN" that putTimings writes, so NaN
					// entries survive the round trip; any other bad token is caught and also
					// becomes NaN.
					timings[i] = Double.valueOf(doubleStrings[i]);
				} catch (Exception ex) {
					timings[i] = Double.NaN;
				}
			}
		}
		return timings;
	}

	/**
	 * Returns the trial the metric is associated with
	 * 
	 * @return The trial
	 */
	@Override
	public com.zalrito.mobilitylab.cs.persistent.Trial provideTrial() {
		return getTrial();
	}

	/**
	 * Returns the values of the metric
	 * 
	 * @return The values
	 */
	@Transient
	public synchronized double[] provideValues() {
		// Same lazy parse as provideTimings: "" gives an empty array, unparsable tokens become
		// NaN, and it returns null when there is no text.
		if (values == null && serializedValues != null) {
			String doubleStrings[] = serializedValues.isEmpty() ? new String[0]
					: serializedValues.split(",");
			int length = Ax.length(doubleStrings);
			values = new double[length];
			for (int i = 0; i < length; i++) {
				try {
					values[i] = Double.valueOf(doubleStrings[i]);
				} catch (Exception ex) {
					values[i] = Double.NaN;
				}
			}
		}
		return values;
	}

	/**
	 * Returns the vector length
	 * 
	 * @return The vector length
	 */
	@Transient
	public int provideVectorLength() {
		// Called for its side effect of filling the values cache before the field is read.
		provideValues();
		if (values == null) {
			return 0;
		} else {
			return Ax.length(values);
		}
	}

	/**
	 * Adds the string representation of the timings array to this object
	 * 
	 * @param timings
	 */
	public void putTimings(double timings[]) {
		// A null argument is treated as an empty array, so the stored text becomes "" and the
		// cache a zero-length array.
		if (timings == null) {
			timings = new double[0];
		}
		StringBuilder timingsString = new StringBuilder("");
		int length = Ax.length(timings);
		for (int i = 0; i < length; i++) {
			String stringValue = "NaN";
			// NaN is written literally; other entries are rounded by CommonUtils.roundNumeric to
			// timingDecimalPrecision places.
			if (!Double.isNaN(timings[i])) {
				stringValue = String.valueOf(CommonUtils
						.roundNumeric(timings[i], timingDecimalPrecision));
			} else {
				stringValue = "NaN";
			}
			timingsString.append(stringValue);

			// Separators go only between entries, so three timings give two commas and no trailing
			// comma.
			if (i < length - 1) {
				timingsString.append(",");
			}
		}
		// Must come before the cache assignment, because setSerializedTimings clears the cache.
		// The cache then holds the caller's unrounded array, while the text holds rounded numbers.
		setSerializedTimings(timingsString.toString());
		this.timings = timings;
	}

	/**
	 * Adds the string representation of the values array to this object
	 * 
	 * @param values
	 * @param decimalPrecision
	 */
	public void putValues(double values[], int decimalPrecision) {
		// Same formatting as putTimings but with a precision chosen per call, and without the
		// null-to-empty step.
		StringBuilder valuesString = new StringBuilder("");
		int length = Ax.length(values);
		for (int i = 0; i < length; i++) {
			String stringValue = "NaN";
			if (!Double.isNaN(values[i])) {
				stringValue = String.valueOf(
						CommonUtils.roundNumeric(values[i], decimalPrecision));
			} else {
				stringValue = "NaN";
			}
			valuesString.append(stringValue);

			if (i < length - 1) {
				valuesString.append(",");
			}
		}
		// Runs before the cache is set because setSerializedValues clears it; the cached array is
		// the caller's unrounded one.
		setSerializedValues(valuesString.toString());
		this.values = values;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Sets the mean
	 * 
	 * @param mean
	 */
	public void setMean(Double mean) {
		Double old_mean = this.mean;
		this.mean = mean;
		// Reports the old and new value to property-change listeners; the other setters follow the
		// same pattern.
		propertyChangeSupport().firePropertyChange("mean", old_mean, mean);
	}

	/**
	 * Sets the metric class
	 * 
	 * @param metricClass
	 */
	public void setMetricClass(String metricClass) {
		String old_metricClass = this.metricClass;
		this.metricClass = metricClass;
		propertyChangeSupport().firePropertyChange("metricClass",
				old_metricClass, metricClass);
	}

	/**
	 * Sets the metric group
	 * 
	 * @param metricGroup
	 */
	public void setMetricGroup(String metricGroup) {
		String old_metricGroup = this.metricGroup;
		this.metricGroup = metricGroup;
		propertyChangeSupport().firePropertyChange("metricGroup",
				old_metricGroup, metricGroup);
	}

	/**
	 * Sets the metric name
	 * 
	 * @param metricName
	 */
	public void setMetricName(String metricName) {
		String old_metricName = this.metricName;
		this.metricName = metricName;
		propertyChangeSupport().firePropertyChange("metricName", old_metricName,
				metricName);
	}

	/**
	 * Sets the timings
	 * 
	 * @param serializedTimings
	 */
	public void setSerializedTimings(String serializedTimings) {
		String old_serializedTimings = this.serializedTimings;
		this.serializedTimings = serializedTimings;
		// Clears the cache so the next provideTimings parses the new text instead of returning
		// stale numbers.
		this.timings = null;
		propertyChangeSupport().firePropertyChange("serializedTimings",
				old_serializedTimings, serializedTimings);
	}

	/**
	 * Sets the serialized values
	 * 
	 * @param serializedValues
	 */
	public void setSerializedValues(String serializedValues) {
		String old_serializedValues = this.serializedValues;
		this.serializedValues = serializedValues;
		// Clears the cache so the next provideValues parses the new text.
		this.values = null;
		propertyChangeSupport().firePropertyChange("serializedValues",
				old_serializedValues, serializedValues);
	}

	/**
	 * Sets the standard deviation
	 * 
	 * @param std
	 */
	public void setStd(Double std) {
		Double old_std = this.std;
		this.std = std;
		propertyChangeSupport().firePropertyChange("std", old_std, std);
	}

	/**
	 * Sets the trial
	 * 
	 * @param trial
	 */
	public void setTrial(com.zalrito.mobilitylab.cs.persistent.Trial trial) {
		com.zalrito.mobilitylab.cs.persistent.Trial old_trial = this.trial;
		this.trial = trial;
		propertyChangeSupport().firePropertyChange("trial", old_trial, trial);
	}
	
	@Override
	public String toString() {
		// With a trial attached, this needs a non-null test definition. It prints the values cache
		// directly, so it shows "null" until the values have been parsed or put.
		if (trial != null) {
			return trial.getTestDefinition().getTestName() + " : "
				+ trial.getDate() + " : "
				+ metricGroup + " : " + metricName + " : "
				+ Arrays.toString(values);
		} else {
			return metricGroup  + " : " + metricName + " : "
					+ Arrays.toString(values);
		}
	}
}
