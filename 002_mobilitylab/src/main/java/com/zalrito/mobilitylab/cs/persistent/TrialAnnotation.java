/*
 * Holds a labelled annotation on a trial. Start and end times are stored as comma-separated text
 * columns and are exposed as double arrays that are parsed on first use and cached in transient
 * fields. The put methods write the text through its setter, which fires a change event and clears
 * the cache, and then store the caller's array as the new cache. The deleted state, study subject
 * and display string all come through the trial. generateJsonMap puts the label and both arrays
 * into a map.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.AssignmentPermission;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.DomainProperty;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;

import java.util.HashMap;
import java.util.Map;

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
 * Annotation for a trial (or specific region of data in a trial).
 */
@Entity
@Table(name = "trial_annotation")
@Bean
@ObjectActions({ @Action(actionClass = ViewAction.class), @Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class), @Action(actionClass = DeleteAction.class) })
@SequenceGenerator(allocationSize = 1, name = "trial_annotation_id_seq", sequenceName = "trial_annotation_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_CREATE"), read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"), delete = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class TrialAnnotation extends MxEntity implements HasStudySubject, HasTrial {
	public TrialAnnotation() {
		super();
	}

	@Override
	public String displayName() {
		// Returns the raw field, so the result can be null here, while getLabel replaces null with
		// "".
		return label;
	}

	// Calling this fills both time caches as a side effect. Either array is null when its text is
	// null.
	public Map<String, Object> generateJsonMap() {
		Map<String, Object> annotationMap = new HashMap<String, Object>();
		annotationMap.put("annotationLabel", this.label);
		annotationMap.put("startTimes", this.provideStartTimes());
		annotationMap.put("endTimes", this.provideEndTimes());
		return annotationMap;
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "trial_annotation_id_seq")
	public long getId() {
		return this.id;
	}

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Label", orderingHint = 20)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)))
	public String getLabel() {
		// Replacing null with "" writes the field directly and fires no change event.
		if (label == null) {
			label = "";
		}
		return this.label;
	}

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "End Times", orderingHint = 40)
	public String getSerializedEndTimes() {
		return this.serializedEndTimes;
	}

	// An ordering hint of 35 shows start times after the label (20) and before end times (40).
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Start Times", orderingHint = 35)
	public String getSerializedStartTimes() {
		return this.serializedStartTimes;
	}

	// The trial is left out of XML binding. Assigning it is governed by the assignment rule rather
	// than only by the object's write permission.
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = Trial.class, propertyName = "annotations")
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	@XmlTransient
	public Trial getTrial() {
		return this.trial;
	}

	@Override
	public boolean provideDeleted() {
		// Example: a live trial gives this annotation's own deleted flag, while a missing or
		// deleted trial gives true regardless of that flag.
		if (getTrial() != null && !getTrial().provideDeleted()) {
			return super.provideDeleted();
		} else {
			return true;// No trial, or trial is deleted
		}
	}

	// Not a persisted column. Because the method is synchronized, a second thread that calls it at
	// the same moment waits and then finds the cache already filled, instead of parsing again.
	@Transient
	@DomainProperty(cloneForProvisionalEditing = false)
	public synchronized double[] provideEndTimes() {
		// The parsed array is cached after the first call. setSerializedEndTimes clears this
		// cache and putEndTimes replaces it. While the string is null, nothing is cached
		// and null is returned.
		if (endTimes == null) {
			if (serializedEndTimes != null) {
				// For example, "1.5,abc,2" gives {1.5, NaN, 2.0}. Bad fields become NaN, so the
				// length always matches the field count. An empty string gives an empty
				// array.
				String[] doubleStrings = serializedEndTimes.isEmpty() ? new String[0] : serializedEndTimes.split(",");
				// String.split drops trailing empty fields, so "1,2," gives two values, while
				// "1,,2" keeps the empty middle field and turns it into NaN.
				int length = Ax.length(doubleStrings);
				endTimes = new double[length];
				for (int i = 0; i < length; i++) {
					try {
						// parseDouble trims surrounding whitespace, so "1.5, 2" parses to {1.5,
						// 2.0}.
						endTimes[i] = Double.parseDouble(doubleStrings[i]);
					} catch (Exception e) {
						endTimes[i] = Double.NaN;
					}
				}
			}
		}
		// The cached array itself is returned, so changing its elements alters later results
		// without changing the stored text.
		return endTimes;
	}

	@Transient
	@DomainProperty(cloneForProvisionalEditing = false)
	public synchronized double[] provideStartTimes() {
		// The same caching rule as the end times applies: setSerializedStartTimes clears the cached
		// array.
		if (startTimes == null) {
			if (serializedStartTimes != null) {
				// An empty string gives an empty array, and null text leaves the cache null and
				// returns null.
				String[] doubleStrings = serializedStartTimes.isEmpty() ? new String[0] : serializedStartTimes.split(",");
				int length = Ax.length(doubleStrings);
				startTimes = new double[length];
				for (int i = 0; i < length; i++) {
					try {
						startTimes[i] = Double.parseDouble(doubleStrings[i]);
					} catch (Exception e) {
						startTimes[i] = Double.NaN;
					}
				}
			}
		}
		return startTimes;
	}

	@Override
	public StudySubject provideStudySubject() {
		return getTrial() == null ? null : getTrial().getStudySubject();
	}

	@Override
	public Trial provideTrial() {
		return getTrial();
	}

	public void putEndTimes(double[] endTimes) {
		// For example, {1.5, 2.0} gives "1.5,2.0". Double.toString output, including "NaN" and
		// "Infinity", parses back with parseDouble. An empty array is written as "", which later
		// reparses as an empty array.
		StringBuilder valuesString = new StringBuilder("");
		int length = Ax.length(endTimes);
		for (int i = 0; i < length; i++) {
			valuesString.append(endTimes[i]);
			if (i < (length - 1)) {
				valuesString.append(",");
			}
		}
		setSerializedEndTimes(valuesString.toString());
		// The cache must be assigned after the setter, because the setter sets it to null. The
		// cache is the caller's own array, not a copy.
		this.endTimes = endTimes;
	}

	// Works the same way as putEndTimes. For example, {0.25, 3.0} is stored as "0.25,3.0" and the
	// array becomes the start-time cache.
	public void putStartTimes(double[] values) {
		StringBuilder valuesString = new StringBuilder("");
		int length = Ax.length(values);
		for (int i = 0; i < length; i++) {
			valuesString.append(values[i]);
			if (i < (length - 1)) {
				valuesString.append(",");
			}
		}
		setSerializedStartTimes(valuesString.toString());
		this.startTimes = values;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLabel(String label) {
		String old_label = this.label;
		this.label = label;
		// No event is fired when both the old and new labels are null or empty. For example, going
		// from null to "" is silent, while going from "" to "x" fires an event.
		if (!CommonUtils.isNullOrEmpty(label) || !CommonUtils.isNullOrEmpty(old_label)) {
			propertyChangeSupport().firePropertyChange("label", old_label, label);
		}
	}

	public void setSerializedEndTimes(String serializedEndTimes) {
		String old_serializedEndTimes = this.serializedEndTimes;
		this.serializedEndTimes = serializedEndTimes;
		// Clearing the cache makes the next provideEndTimes call parse the new text.
		this.endTimes = null;
		propertyChangeSupport().firePropertyChange("serializedEndTimes", old_serializedEndTimes, serializedEndTimes);
	}

	public void setSerializedStartTimes(String serializedStartTimes) {
		String old_serializedStartTimes = this.serializedStartTimes;
		this.serializedStartTimes = serializedStartTimes;
		// Clearing the cache makes the next provideStartTimes call parse the new text.
		this.startTimes = null;
		propertyChangeSupport().firePropertyChange("serializedStartTimes", old_serializedStartTimes,
				serializedStartTimes);
	}

	public void setTrial(Trial trial) {
		Trial old_trial = this.trial;
		this.trial = trial;
		propertyChangeSupport().firePropertyChange("trial", old_trial, trial);
	}

	@Override
	public String toString() {
		if (this.trial != null) {
			// With a trial the result reads "<test name> : <trial date> : <label>". Without one it
			// is just the label.
			return this.trial.getTestDefinition().getTestName() + " : " + this.trial.getDate() + " : " + this.label;
		} else {
			return this.label;
		}
	}

	private Trial trial;
	private String label;
	// Transient, so the array is rebuilt from serializedStartTimes instead of being carried along
	// when the object is serialized.
	private transient double[] startTimes;
	private String serializedStartTimes;
	// Transient, and rebuilt from serializedEndTimes in the same way.
	private transient double[] endTimes;
	private String serializedEndTimes;

	protected volatile long id = 0;

}
