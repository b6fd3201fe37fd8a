/*
 * Defines a persisted role inside a study, made of a name, the owning Study, a set of
 * StudyPermission values, and the StudyMembership rows that point back at the role. Annotations on
 * the getters drive the JPA mapping, the Alcina display order and the per-property permissions.
 * Every setter except setId saves the old value, assigns the new one, then fires a property change
 * carrying both. The provide* methods answer access questions from the permission set. They also
 * treat the role as deleted when it has no study or its study reports itself deleted.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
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
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.gwittir.customiser.EnumCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyCustomiser;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Bean
@Table(name = "study_role")
@ObjectActions({ @Action(actionClass = ViewAction.class),
		@Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class),
		@Action(actionClass = DeleteAction.class) })
@SequenceGenerator(name = "study_role_id_seq", sequenceName = "study_role_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"), read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"), delete = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class StudyRole extends MxEntity
		implements HasStudy, SearchResult {
	// Builds a new role through Domain.create and casts the result to StudyRole; the public
	// constructors below only set fields on a plain instance.
	public static StudyRole create() {
		return (StudyRole) Domain.create(StudyRole.class);
	}

	// Starts as an empty string, so displayName and toString return "" for a fresh role; setName
	// can still store null.
	private String name = "";

	private Study study;

	// LinkedHashSet keeps permissions in insertion order. The provide* checks read this set
	// directly, so an empty set makes provideCanViewAllSites, provideCanViewSite and
	// provideRequiresStudySubject all return false.
	private Set<StudyPermission> studyPermissions = new LinkedHashSet();

	private Set<StudyMembership> studyMemberships = new LiSet<>();

	// Stays 0 until a constructor or setId assigns it; volatile makes a write from one thread
	// visible to readers on another.
	protected volatile long id = 0;

	public StudyRole() {
	}

	public StudyRole(long id) {
		this.id = id;
	}

	public StudyRole(String name) {
		this.name = name;
	}

	@Override
	public String displayName() {
		return name;
	}

	// Builds a fresh map on each call, but the permissions entry is the live set itself, so later
	// changes to this role's permissions show through a map already returned. localId is looked up
	// in TransformManager using this role's domainIdentity().
	public Map<String, Object> generateJsonMap() {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("name", Util.stringToStringSafe(name));
		jsonMap.put("permissions", this.studyPermissions);
		jsonMap.put("id", id);
		jsonMap.put("localId", TransformManager.get().getLocalIdForClientInstance(domainIdentity()));
		return jsonMap;
	}

	// The id comes from the study_role_id_seq sequence declared on the class.
	@Override // jpa
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "study_role_id_seq")
	public long getId() {
		return this.id;
	}

	@Display(name = "Name", orderingHint = 20)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)))
	public String getName() {
		return name;
	}

	@ManyToOne(fetch = javax.persistence.FetchType.LAZY)
	@Association(implementationClass = Study.class, propertyName = "roles")
	@Display(name = "Study", orderingHint = 21)
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	public Study getStudy() {
		return study;
	}

	// Deleting a role cascades to its memberships, both through the JPA REMOVE cascade and through
	// the Association cascadeDeletes flag; mappedBy makes StudyMembership.studyRole the owning
	// side.
	@OneToMany(cascade = javax.persistence.CascadeType.REMOVE, fetch = javax.persistence.FetchType.LAZY, mappedBy = "studyRole") // jpa
	@Association(propertyName = "studyRole", implementationClass = StudyMembership.class, cascadeDeletes = true)
	@Display(name = "Study memberships", orderingHint = 95)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = StudyMembership.class)
	@PropertyPermissions(read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"))
	public Set<StudyMembership> getStudyMemberships() {
		return studyMemberships;
	}

	// Each permission is stored as one row in study_role_permissions, keyed by study_role_id and
	// holding the enum constant's name, so renaming a StudyPermission constant stops existing rows
	// from mapping.
	@JoinTable(name = "study_role_permissions", joinColumns = @JoinColumn(name = "study_role_id"))
	@Column(name = "study_role_permission", nullable = false)
	@Enumerated(javax.persistence.EnumType.STRING)
	@ElementCollection(targetClass = StudyPermission.class)
	@Display(name = "Permissions", orderingHint = 90)
	@Custom(customiserClass = EnumCustomiser.class, parameters = { @NamedParameter(name = "enum-class", classValue = StudyPermission.class),
			@NamedParameter(name = "multiple", booleanValue = true),
			@NamedParameter(name = "with-null", booleanValue = false),
			@NamedParameter(name = "VISIBLE_ITEM_COUNT", intValue = 20) })
	public Set<StudyPermission> getStudyPermissions() {
		return studyPermissions;
	}

	public boolean provideCanViewAllSites() {
		// Returns true when either STUDY_ADMIN or VIEW_SUBJECTS_ALL_SITES is present; for example,
		// a set holding only VIEW_SUBJECTS_IN_SITE returns false.
		if (!this.studyPermissions.contains(StudyPermission.STUDY_ADMIN) && !this.studyPermissions.contains(StudyPermission.VIEW_SUBJECTS_ALL_SITES))
			return false;
		return true;
	}

	public boolean provideCanViewSite() {
		// Checks only VIEW_SUBJECTS_IN_SITE, so a role holding just STUDY_ADMIN gets false here
		// even though provideCanViewAllSites returns true.
		return this.studyPermissions.contains(StudyPermission.VIEW_SUBJECTS_IN_SITE);
	}

	@Override
	public boolean provideDeleted() {
		// A role with no study, or whose study reports itself deleted, counts as deleted whatever
		// its own state; the inherited check decides only when the study is present and live.
		if (this.getStudy() != null && !this.getStudy().provideDeleted())
			return super.provideDeleted();
		return true;
	}

	public boolean provideRequiresStudySubject() {
		// Returns true as soon as one permission's requiresStudySubject() is true; an empty set
		// gives false.
		return this.studyPermissions.stream().anyMatch(StudyPermission::requiresStudySubject);
	}

	@Override
	public Study provideStudy() {
		return this.study;
	}

	public List<StudyMembership> provideStudyMemberships() {
		// Returns a new list holding the memberships whose provideDeleted() is false, leaving the
		// backing set unchanged; an empty set yields an empty list.
		return this.studyMemberships.stream().filter(s -> !s.provideDeleted()).collect(Collectors.toList());
	}

	// Unlike the other setters, this fires no property change.
	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		String old_name = this.name;
		this.name = name;
		// Fires after the field is assigned, so a listener that reads the property during the
		// event sees the new value.
		propertyChangeSupport().firePropertyChange("name", old_name, name);
	}

	public void setStudy(Study study) {
		Study old_study = this.study;
		this.study = study;
		propertyChangeSupport().firePropertyChange("study", old_study, study);
	}

	public void setStudyMemberships(Set<StudyMembership> studyMemberships) {
		Set<StudyMembership> old_studyMemberships = this.studyMemberships;
		// Replaces the set reference without copying it; the previous set object is sent as the
		// event's old value.
		this.studyMemberships = studyMemberships;
		propertyChangeSupport().firePropertyChange("studyMemberships", old_studyMemberships, studyMemberships);
	}

	public void setStudyPermissions(Set<StudyPermission> studyPermissions) {
		Set<StudyPermission> old_studyPermissions = this.studyPermissions;
		this.studyPermissions = studyPermissions;
		propertyChangeSupport().firePropertyChange("studyPermissions", old_studyPermissions, studyPermissions);
	}

	@Override
	public String toString() {
		// Returns the same value as displayName, so a name set to null prints as null.
		return this.name;
	}
}
