/*
 * Persists one named string setting belonging to a Study, mapped by JPA with a sequence-generated
 * id and by the framework's permission and display annotations. Each setter except setId records
 * the old value and fires a property change. The nested key enum lists the known setting names and
 * tells, per key, whether its value is versioned JSON, which stanza path it uses, and whether
 * non-variant content is cleared. A property with no study, or whose study is deleted, is treated
 * as deleted and reports no study.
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
import cc.alcina.framework.common.client.logic.reflection.DomainProperty;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.gwt.client.gwittir.customiser.ExpandableLabelCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.TextAreaCustomiser;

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

import org.hibernate.annotations.Type;

/**
 * Store settings for configuring a study.
 */
@Entity
@Table(name = "study_property")
@Bean
@ObjectActions({ @Action(actionClass = ViewAction.class), @Action(actionClass = EditAction.class),
	@Action(actionClass = CreateAction.class), @Action(actionClass = DeleteAction.class) })
@SequenceGenerator(name = "study_property_id_seq", sequenceName = "study_property_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"),
		read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"), write = @Permission(
				access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"), delete = @Permission(
				access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class StudyProperty extends MxEntity<StudyProperty> implements HasStudy, SearchResult {
	// Supplies per-key metadata through CustomPropertyMuxerInfo; adding a versioned JSON key needs
	// a case both in isVersionedJson and in getStanzasPath.
	public enum StudyPropertyKey implements CustomPropertyMuxer.CustomPropertyMuxerInfo {
		recordingFileNameFormat, // versioned json
		uploadAfterSequence,
		patientOptions, // versioned json
		metricSelectionGroups, // versioned json
		enableAnnotations,
		allowLoggingConfiguration,
		allowTrialConfirmationStatusStrings,
		analysisErrorMap, // versioned json
		annotations,
		defaultReportTable,
		disableDeleteAfterRun,
		disabledTestConditions,
		disabledTestSequences,
		hideAnalysisLogMessages,
		integrityConstraintErrorMap, // versioned json
		jointAnglePlots,
		subjectIdRegEx,
		trialConfirmationStatusMap, // versioned json
		supportsJointAngles,
		allowActigraphyConfiguration,
		dataTransferSpecification,
		actigraphyExpectedMonitoredDaysPerSubject,
		passiveLumbarExpectedMonitoredDaysPerSubject;

		@Override
		public String getStanzasPath() {
			switch (this) {
			case recordingFileNameFormat:
				return "/";
			case patientOptions:
				return "/";
			case metricSelectionGroups:
				return "/";
			case analysisErrorMap:
			case integrityConstraintErrorMap:
			case trialConfirmationStatusMap:
				return "/eng";
			case dataTransferSpecification:
				return "/";
			default:
				throw new UnsupportedOperationException();
			}
		}

		@Override
		public boolean isClearNonVariant() {
			switch (this) {
			case metricSelectionGroups:
				return true;
			default:
				return false;
			}
		}

		/**
		 * Seven keys qualify; dataTransferSpecification is included even though its constant
		 * carries no versioned json comment.
		 */
		public boolean isVersionedJson() {
			switch (this) {
			case recordingFileNameFormat:
			case patientOptions:
			case metricSelectionGroups:
			case analysisErrorMap:
			case integrityConstraintErrorMap:
			case trialConfirmationStatusMap:
			case dataTransferSpecification:
				return true;
			default:
				return false;
			}
		}
	}

	// Name and value default to empty strings rather than null.
	private String name = "";

	private String value = "";

	private Study study;

	// Stays 0 unless the id constructor or setId sets it; the mapping on getId marks it as the
	// generated primary key.
	protected volatile long id = 0;

	public StudyProperty() {
	}

	public StudyProperty(long id) {
		this.id = id;
	}

	// Leaves study null, so provideDeleted returns true until setStudy is called.
	public StudyProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String displayName() {
		return name;
	}

	// Returns a new map with four entries; name and value go through Util.stringToStringSafe, and
	// both the persistent id and the local id are included.
	public Map<String, Object> generateJsonMap() {
		Map<String, Object> jsonMap = new HashMap<>();
		jsonMap.put("name", Util.stringToStringSafe(name));
		jsonMap.put("value", Util.stringToStringSafe(value));
		jsonMap.put("id", id);
		jsonMap.put("localId", getLocalId());
		return jsonMap;
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "study_property_id_seq")
	public long getId() {
		return this.id;
	}

	@Display(name = "Name", orderingHint = 20)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)))
	public String getName() {
		return this.name;
	}

	// The study is loaded lazily; the association names Study.studyProperties as the collection on
	// the other side.
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = Study.class, propertyName = "studyProperties")
	@Display(name = "Study", orderingHint = 10)
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	@DomainProperty(owner = true)
	public Study getStudy() {
		return this.study;
	}

	// Stored as a large text column so long JSON values fit; edited in a 15-line text area and
	// shown in lists as an expandable label.
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Value", orderingHint = 22)
	@Custom(customiserClass = TextAreaCustomiser.class, parameters = { @NamedParameter(name = "lines", intValue = 15),
		@NamedParameter(name = "width", intValue = 500) })
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ExpandableLabelCustomiser.class,
		parameters = { @NamedParameter(name = "forceColumnWidth", booleanValue = true),
			@NamedParameter(name = "SHOW_AS_POPUP", booleanValue = true),
			@NamedParameter(name = "showNewlinesAsBreaks", booleanValue = false),
			@NamedParameter(name = "maxLabelWidth", intValue = 30) })))
	public String getValue() {
		return this.value;
	}

	@Override
	public boolean provideDeleted() {
		// A missing or deleted study overrides the entity's own state; only with a live study does
		// the superclass decide, e.g. a live study plus a superclass result of false gives false.
		if (getStudy() == null || getStudy().provideDeleted()) {
			return true;
		}
		return super.provideDeleted();
	}

	@Override
	public Study provideStudy() {
		// Returns null both when no study is set and when the study is deleted, so a null result
		// does not tell the two cases apart.
		if (getStudy() == null) {
			return null;
		}
		if (getStudy().provideDeleted()) {
			return null;
		}
		return getStudy();
	}

	// Unlike the other setters, this fires no property change.
	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		// The old value is captured before assignment so listeners receive both old and new
		// values.
		String old_name = this.name;
		this.name = name;
		propertyChangeSupport().firePropertyChange("name", old_name, name);
	}

	public void setStudy(Study study) {
		Study old_study = this.study;
		this.study = study;
		propertyChangeSupport().firePropertyChange("study", old_study, study);
	}

	public void setValue(String value) {
		String old_value = this.value;
		this.value = value;
		propertyChangeSupport().firePropertyChange("value", old_value, value);
	}

	@Override
	public String toString() {
		// Joins the entity description, the name and the value, e.g. a name of "subjectIdRegEx"
		// and a value of "x" give "<entity> : subjectIdRegEx=x".
		return Ax.format("%s : %s=%s", toStringEntity(), getName(), getValue());
	}
}
