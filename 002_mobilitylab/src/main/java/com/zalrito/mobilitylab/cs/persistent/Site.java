/*
 * Persists and displays a site record: its address and contact fields, a test flag, and the set of
 * study subjects mapped back through their site property. Static lookups resolve sites through
 * Domain, either by id or by name. Every setter except setId records the old value, assigns the
 * new one, then fires a property change, so listeners see both values. Aggregate helpers walk
 * studySubjects to collect sessions, trials, studies or non-deleted subjects. generateJsonMap
 * flattens the scalar fields for export without following any association.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.gwittir.validator.RegexValidator;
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
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.TextAreaCustomiser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Site represents a physical location to which study subjects belong.
 */
@Entity
@Table(name = "site")
@Bean
@ObjectActions(value = { @Action(actionClass = ViewAction.class), @Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class), @Action(actionClass = DeleteAction.class), })
@SequenceGenerator(name = "site_id_seq", sequenceName = "site_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN), read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_SITE_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_SITE_WRITE"), delete = @Permission(access = AccessLevel.ADMIN))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class Site extends MxEntity<Site> implements Comparable<Site>, HasSite, SearchResult {
	////////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Feedback message provided to user when a country code is not provided.
	 */
	public static final transient String SITE_COUNTRY_VALIDATION_FEEDBACK = "A two-digit country code is required";

	/**
	 * Regular expression to validate a two-digit country code.
	 */
	public static final transient String SITE_COUNTRY_VALIDATION_REGEX = "^$|[a-zA-Z][a-zA-Z]";

	////////////////////////////////////////////////////////////////////////////////
	// Lookups
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the site associated with the given id.
	 * 
	 * @param id
	 *            the id of the site.
	 * 
	 * @return the site associated with the id.
	 */
	public static Site byId(long id) {
		// Delegates to Domain.find for the Site class; what comes back for an unknown id is
		// decided by Domain, not by this method.
		return Domain.find(Site.class, id);
	}

	/**
	 * Finds the site that has the provided name.
	 * 
	 * @param siteName
	 *            the name of the site.
	 * @return the site with the given name.
	 */
	public static Site byName(String siteName) {
		// Queries Domain on the persisted "name" property with the given value; how a missing or
		// repeated name is resolved is left to Domain.by.
		return Domain.by(Site.class, "name", siteName);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Member Variables
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * The name of the site.
	 */
	private String name = "";

	/**
	 * the guid of the site.
	 */
	private String guid;

	/**
	 * The contact user for the site.
	 */
	private MobilityLabUser contactUser;

	/**
	 * Site phone number.
	 */
	private String phone;

	/**
	 * Site address: address line 1.
	 */
	private String addressLine1;

	/**
	 * Site address: address line 2.
	 */
	private String addressLine2;

	/**
	 * Site address: city.
	 */
	private String city;

	/**
	 * Site address: state or province.
	 */
	private String state;

	/**
	 * Site address postal/zip code.
	 */
	private String zip;

	/**
	 * Site address: country.
	 */
	private String country;

	/**
	 * A free-form text field for keeping notes.
	 */
	private String notes;

	/**
	 * Free-form geolocation of the site.
	 */
	private String geolocation;

	/**
	 * Subjects belonging to this site.
	 */
	private Set<StudySubject> studySubjects = new LiSet<>();

	/**
	 * Whether this is a test site.
	 */
	private Boolean testSite = false;

	// Volatile and outside the property-change pattern: the id constructor and setId assign it
	// directly, and a site built with the no-argument constructor keeps 0 until an id is set.
	protected volatile long id = 0L;

	////////////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Empty constructor.
	 */
	public Site() {
	}

	/**
	 * Constructs a site with the given id.
	 */
	public Site(long id) {
		// Assigns the id directly, without firing a property change, the same way setId does.
		this.id = id;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public int compareTo(Site o) {
		// Orders sites by name and leaves null-name handling to
		// CommonUtils.compareWithNullMinusOne; the argument itself must be non-null because its
		// getName is called.
		return CommonUtils.compareWithNullMinusOne(getName(), o.getName());
	}

	// Returns the raw name field, so a site made with the no-argument constructor shows an empty
	// string until setName is called; toString returns the same value.
	@Override
	public String displayName() {
		return name;
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// Methods: Import/Export
	//
	///////////////////////////////////////////////////////////////////////////////

	/**
	 * Generates a map representation of this site to be exported to JSON. Does
	 * not export associated subjects and sessions.
	 * 
	 * @return a JSON map of this object
	 */
	public Map<String, Object> generateJsonMap() {
		// A HashMap, so consumers must not rely on key order in the exported JSON.
		Map<String, Object> jsonMap = new HashMap<>();

		// Only the name passes through Util.stringToStringSafe; the other string fields are
		// written as they are and may be null.
		jsonMap.put("name", Util.stringToStringSafe(name));
		jsonMap.put("id", id);
		// localId is looked up from TransformManager for domainIdentity(), so the export carries
		// both the persisted id and the client-instance local id.
		jsonMap.put("localId", TransformManager.get().getLocalIdForClientInstance(this.domainIdentity()));
		jsonMap.put("phone", phone);
		jsonMap.put("addressLine1", addressLine1);
		jsonMap.put("addressLine2", addressLine2);
		jsonMap.put("city", city);
		jsonMap.put("state", state);
		jsonMap.put("zip", zip);
		jsonMap.put("country", country);
		jsonMap.put("notes", notes);
		jsonMap.put("geolocation", geolocation);
		// Goes through provideTestSite, so a null testSite is exported as false rather than null;
		// contactUser, guid and studySubjects are not exported.
		jsonMap.put("testSite", provideTestSite());

		return jsonMap;
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	// Accessors: Getters
	//
	////////////////////////////////////////////////////////////////////////////////

	@Display(name = "Address Line 1", orderingHint = 30)
	public String getAddressLine1() {
		return addressLine1;
	}

	@Display(name = "Address Line 2", orderingHint = 40)
	public String getAddressLine2() {
		return addressLine2;
	}

	@Display(name = "City", orderingHint = 50)
	public String getCity() {
		return city;
	}

	@Display(name = "Contact user", orderingHint = 25)
	@ManyToOne
	public MobilityLabUser getContactUser() {
		return contactUser;
	}

	// RegexValidator receives SITE_COUNTRY_VALIDATION_REGEX. Its first alternative accepts a blank
	// country and its second accepts two ASCII letters, so "US" or "fr" pass, while "1A" matches
	// neither alternative and shows SITE_COUNTRY_VALIDATION_FEEDBACK.
	@Display(name = "Country", orderingHint = 70)
	@Validator(value = RegexValidator.class, parameters = {
			@NamedParameter(name = "regex", stringValue = SITE_COUNTRY_VALIDATION_REGEX),
			@NamedParameter(name = "feedback-message", stringValue = SITE_COUNTRY_VALIDATION_FEEDBACK) })
	public String getCountry() {
		return country;
	}

	@Display(name = "Geolocation", orderingHint = 105)
	public String getGeolocation() {
		return geolocation;
	}

	@Display(name = "GUID", orderingHint = 65)
	public String getGuid() {
		return guid;
	}

	// The primary key is generated from the site_id_seq sequence declared on the class, so new
	// rows get their id from that sequence when inserted.
	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "site_id_seq")
	public long getId() {
		return this.id;
	}

	// Among the scalar properties, only the name declares a MULTIPLE_READ mode, which renders it
	// through ModelPlaceCustomiser.
	@Display(name = "Name", orderingHint = 20)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)))
	public String getName() {
		return this.name;
	}

	// The TextAreaCustomiser parameters make notes edit in a three-line, 400-wide text area.
	@Display(name = "Notes", orderingHint = 120)
	@Custom(customiserClass = TextAreaCustomiser.class, parameters = { @NamedParameter(name = "lines", intValue = 3),
			@NamedParameter(name = "width", intValue = 400) })
	public String getNotes() {
		return notes;
	}

	@Display(name = "Phone", orderingHint = 90)
	public String getPhone() {
		return phone;
	}

	@Display(name = "State", orderingHint = 60)
	public String getState() {
		return state;
	}

	// JPA cascade REMOVE, together with the Association's cascadeDeletes, means removing a site
	// also removes its subjects. mappedBy "site" puts the owning side on StudySubject.site. The
	// set loads lazily, is excluded from XML binding, and is gated by the ADMIN permissions and
	// rules given here.
	@OneToMany(cascade = CascadeType.REMOVE, fetch = FetchType.LAZY, mappedBy = "site")
	@Association(implementationClass = StudySubject.class, propertyName = "site", cascadeDeletes = true)
	@XmlTransient
	@Display(name = "Subjects", orderingHint = 22, visible = @Permission(access = AccessLevel.ADMIN))
	@Custom(customiserClass = OneToManyCustomiser.class)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	@PropertyPermissions(read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_SITE_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_SITE_READ"))
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"))
	@OneToManyCustomiser.Args(entityClass = StudySubject.class)
	public Set<StudySubject> getStudySubjects() {
		return this.studySubjects;
	}

	@Display(name = "Is test site", orderingHint = 110)
	public Boolean getTestSite() {
		return testSite;
	}

	@Display(name = "Zip", orderingHint = 95)
	public String getZip() {
		return zip;
	}

	// Concatenates each subject's sessions in the iteration order of studySubjects, including
	// subjects whose provideDeleted() is true; no de-duplication is applied.
	public ArrayList<Session> provideSessions() {
		ArrayList<Session> sessions = new ArrayList<Session>();

		for (StudySubject subject : getStudySubjects()) {
			sessions.addAll(subject.provideSessions());
		}

		return sessions;
	}

	/**
	 * Returns this site.
	 */
	@Override
	public Site provideSite() {
		// Returns domainIdentity() rather than the this reference, which satisfies HasSite for a
		// site itself.
		return this.domainIdentity();
	}

	// Maps every subject, deleted or not, to its study, and distinct() keeps the first of any
	// equal studies, so two subjects in one study yield that study once.
	public List<Study> provideStudies() {
		return getStudySubjects().stream().map(p -> p.getStudy()).distinct().collect(Collectors.toList());
	}

	/**
	 * @return the subjects that are not deleted
	 */
	public List<StudySubject> provideStudySubjects() {
		// Unlike getStudySubjects, this drops subjects whose provideDeleted() is true; the result
		// is a new list, so changing it leaves the persisted set untouched.
		return getStudySubjects().stream().filter(subject -> !subject.provideDeleted()).collect(Collectors.toList());
	}

	////////////////////////////////////////////////////////////////////////////////
	// Helper methods
	////////////////////////////////////////////////////////////////////////////////
	public Boolean provideTestSite() {
		// testSite is a nullable Boolean; null reads as false, so a row that never set the flag
		// behaves like a regular site, while true stays true.
		if (testSite == null) {
			return false;
		} else {
			return testSite.booleanValue();
		}
	}

	/**
	 * Returns a list of all trials that belong to this site.
	 * 
	 * @return - a list of all trials that belong to this site.
	 */
	public List<Trial> provideTrials() {
		// Same walk as provideSessions: trials from every subject, deleted ones included, appended
		// without de-duplication.
		List<Trial> trials = new ArrayList<Trial>();

		for (StudySubject studySubject : this.getStudySubjects()) {
			trials.addAll(studySubject.provideTrials());
		}

		return trials;
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// Setters
	//
	///////////////////////////////////////////////////////////////////////////////

	public void setAddressLine1(String addressLine1) {
		// The old value is captured before the assignment so that the fired event carries both the
		// old and the new value.
		String old_addressLine1 = this.addressLine1;
		this.addressLine1 = addressLine1;
		propertyChangeSupport().firePropertyChange("addressLine1", old_addressLine1, addressLine1);
	}

	public void setAddressLine2(String addressLine2) {
		String old_addressLine2 = this.addressLine2;
		this.addressLine2 = addressLine2;
		propertyChangeSupport().firePropertyChange("addressLine2", old_addressLine2, addressLine2);
	}

	public void setCity(String city) {
		String old_city = this.city;
		this.city = city;
		propertyChangeSupport().firePropertyChange("city", old_city, city);
	}

	public void setContactUser(MobilityLabUser contactUser) {
		MobilityLabUser old_contactUser = this.contactUser;
		this.contactUser = contactUser;
		propertyChangeSupport().firePropertyChange("contactUser", old_contactUser, contactUser);
	}

	public void setCountry(String country) {
		String old_country = this.country;
		this.country = country;
		propertyChangeSupport().firePropertyChange("country", old_country, country);
	}

	public void setGeolocation(String geolocation) {
		String old_geolocation = this.geolocation;
		this.geolocation = geolocation;
		propertyChangeSupport().firePropertyChange("geolocation", old_geolocation, geolocation);
	}

	public void setGuid(String guid) {
		String old_guid = this.guid;
		this.guid = guid;
		propertyChangeSupport().firePropertyChange("guid", old_guid, guid);
	}

	// Unlike the other setters, this fires no property change for the id.
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		String old_name = this.name;
		this.name = name;
		propertyChangeSupport().firePropertyChange("name", old_name, name);
	}

	public void setNotes(String notes) {
		String old_notes = this.notes;
		this.notes = notes;
		propertyChangeSupport().firePropertyChange("notes", old_notes, notes);
	}

	public void setPhone(String phone) {
		String old_phone = this.phone;
		this.phone = phone;
		propertyChangeSupport().firePropertyChange("phone", old_phone, phone);
	}

	public void setState(String state) {
		String old_state = this.state;
		this.state = state;
		propertyChangeSupport().firePropertyChange("state", old_state, state);
	}

	/**
	 * @param studySubjects
	 *            the subjects to set
	 */
	public void setStudySubjects(Set<StudySubject> studySubjects) {
		Set<StudySubject> old_studySubjects = this.studySubjects;
		// Replaces the whole collection reference rather than merging into it; listeners receive
		// the old and new set objects.
		this.studySubjects = studySubjects;
		propertyChangeSupport().firePropertyChange("studySubjects", old_studySubjects, studySubjects);
	}

	public void setTestSite(Boolean testSite) {
		Boolean old_testSite = this.testSite;
		this.testSite = testSite;
		propertyChangeSupport().firePropertyChange("testSite", old_testSite, testSite);
	}

	public void setZip(String zip) {
		String old_zip = this.zip;
		this.zip = zip;
		propertyChangeSupport().firePropertyChange("zip", old_zip, zip);
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// Methods: Other
	//
	///////////////////////////////////////////////////////////////////////////////

	@Override
	public String toString() {
		// Same value as displayName: the bare name, which is null after setName(null).
		return name;
	}
}
