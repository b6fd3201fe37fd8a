/*
 * Holds one person's record: names, birth and clinical dates, contact and emergency-contact
 * details, three flags, and the StudySubject rows that tie the person to studies. Each getter's
 * Display orderingHint fixes the form order, with Studies at 4 and First Name at 5 first and
 * Further Research Contact Notes at 95 last, regardless of declaration order. Every setter except
 * setId saves the old value, assigns, then fires a property change with both values.
 * generateJsonMap turns a few of these fields into a small map with null-safe values. Any visitor
 * may create a subject, logged-in users may read, write or delete one, and only ROOT may write the
 * id.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.DomainProperty;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.util.HasDisplayName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a Subject or person who is to be assessed.
 */
@Entity
@Table(name = "subject")
@Bean
@ObjectActions({ @Action(actionClass = ViewAction.class), @Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class), @Action(actionClass = DeleteAction.class) })
@SequenceGenerator(allocationSize = 1, name = "subject_id_seq", sequenceName = "subject_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.EVERYONE), read = @Permission(access = AccessLevel.LOGGED_IN), write = @Permission(access = AccessLevel.LOGGED_IN), delete = @Permission(access = AccessLevel.LOGGED_IN))
public class Subject extends MxEntity implements HasDisplayName {

    /**
     * The handedness of a subject.
     */
    @Reflected
    public enum Handedness {
        Left, Right, Equal
    }

    /**
     * The gender of a subject referred to in the {@link Subject#getGender()}
     * method.
     */
    @Reflected
    @XmlType(name = "SubjectGenderType")
    public enum GenderType {
        /**
         * These are the values the gender field can take, and a null gender means none is chosen.
         * The XmlType annotation names this type SubjectGenderType in XML binding.
         */
        Male, Female, Transgender, Other
    }

    // The name fields have no default. displayName therefore shows the text null for an unset
    // part, while generateJsonMap writes an empty string instead.
    private String firstName;

    private String lastName;

    // The control, deceased and furtherResearchContact flags are primitives that start false and
    // can never be null, unlike the other properties.
    private boolean control = false;

    private GenderType gender;

    // All four Date fields may be null; generateJsonMap turns a null dateOfBirth into an empty
    // string.
    private Date dateOfBirth;

    private boolean deceased = false;

    private String socialSecurityNumber;

    private String ethnicOrigin;

    private String dayPhoneNumber;

    private String eveningPhoneNumber;

    private String email;

    private String address;

    private String referralSource;

    private String physician;

    private String emergencyContactName;

    private String emergencyContactDayPhone;

    private String emergencyContactEveningPhone;

    private String relationshipToSubject;

    private boolean furtherResearchContact = false;

    private String furtherResearchContactNotes;

    private Date dateOfDiagnosis;

    private Date symptomaticOnsetDate;

    // Starts as an empty LiSet; setStudySubjects replaces the reference rather than adding to it.
    private Set<StudySubject> studySubjects = new LiSet<>();

    // Stays 0 until a constructor or setId assigns it; volatile makes a write from one thread
    // visible to readers on another.
    protected volatile long id = 0;

    public Subject() {           
    }

    public Subject(long id) {
        this.id = id;
    }

    // Address sits at hint 55, between Email (50) and Referral Source (60).
    @Display(name = "Address", orderingHint = 55)
    public String getAddress() {
        return this.address;
    }

    // The dd/mm/yyyy in the label is only display text, and the property itself is a
    // java.util.Date.
    @Display(name = "Date of Birth (dd/mm/yyyy)", orderingHint = 15)
    public Date getDateOfBirth() {
        return this.dateOfBirth;
    }

    @Display(name = "Date of Diagnosis (dd/mm/yyyy)", orderingHint = 30)
    public Date getDateOfDiagnosis() {
        return this.dateOfDiagnosis;
    }

    @Display(name = "Day Phone", orderingHint = 40)
    public String getDayPhoneNumber() {
        return this.dayPhoneNumber;
    }

    @Display(name = "Email", orderingHint = 50)
    public String getEmail() {
        return this.email;
    }

    @Display(name = "Emergency Contact Day Phone", orderingHint = 75)
    public String getEmergencyContactDayPhone() {
        return this.emergencyContactDayPhone;
    }

    @Display(name = "Emergency Contact Evening Phone", orderingHint = 80)
    public String getEmergencyContactEveningPhone() {
        return this.emergencyContactEveningPhone;
    }

    @Display(name = "Emergency Contact Name", orderingHint = 70)
    public String getEmergencyContactName() {
        return this.emergencyContactName;
    }

    @Display(name = "Ethnic Origin", orderingHint = 27)
    public String getEthnicOrigin() {
        return this.ethnicOrigin;
    }

    @Display(name = "Evening Phone", orderingHint = 45)
    public String getEveningPhoneNumber() {
        return this.eveningPhoneNumber;
    }

    // Hint 5 places First Name right after Studies (4) and before Last Name (10) and Date of Birth
    // (15).
    @Display(name = "First Name", orderingHint = 5)
    public String getFirstName() {
        return this.firstName;
    }

    @Display(name = "Further Research Contact Notes", orderingHint = 95)
    public String getFurtherResearchContactNotes() {
        return this.furtherResearchContactNotes;
    }

    @Display(name = "Gender", orderingHint = 20)
    public GenderType getGender() {
        return this.gender;
    }

    // The id is drawn from subject_id_seq with allocationSize 1, so each insert takes the next
    // sequence value. Everyone may read the id, but only ROOT may write it.
    @Override // jpa
    @Id
    @Column(name = "id", unique = true, nullable = false)
    @GeneratedValue(generator = "subject_id_seq")
    @PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ROOT))
    public long getId() {
        return this.id;
    }

    @Override
    public String displayName() {
        // Builds "last, first" by plain concatenation. For example, lastName Smith and firstName
        // Ann give "Smith, Ann", while a null firstName gives "Smith, null".
        return lastName + ", " + firstName;
    }

    @Display(name = "Last Name", orderingHint = 10)
    public String getLastName() {
        return this.lastName;
    }

    @Display(name = "Physician", orderingHint = 65)
    public String getPhysician() {
        return this.physician;
    }

    @Display(name = "Referral Source", orderingHint = 60)
    public String getReferralSource() {
        return this.referralSource;
    }

    @Display(name = "Relationship to Subject", orderingHint = 85)
    public String getRelationshipToSubject() {
        return this.relationshipToSubject;
    }

    @Display(name = "Social Security Number", orderingHint = 25)
    public String getSocialSecurityNumber() {
        return this.socialSecurityNumber;
    }

    // Deleting a subject cascades to its StudySubject rows through both the JPA REMOVE cascade and
    // the Association cascadeDeletes flag. registerChildren and cloneForDuplication are passed to
    // the domain layer for these children.
    @OneToMany(fetch = javax.persistence.FetchType.LAZY, mappedBy = "subject", cascade=CascadeType.REMOVE) // jpa
    @Association(propertyName = "subject", implementationClass = StudySubject.class, cascadeDeletes = true)
    @DomainProperty(registerChildren = true, cloneForDuplication = true)
    @Display(name = "Studies", orderingHint = 4, displayMask = 2)
    public Set<StudySubject> getStudySubjects() {
        return studySubjects;
    }

    @Display(name = "Symptomatic Onset Date (dd/mm/yyyy)", orderingHint = 35)
    public Date getSymptomaticOnsetDate() {
        return this.symptomaticOnsetDate;
    }

    // Hints 16 and 17 slot Control and Deceased between Date of Birth (15) and Gender (20).
    @Display(name = "Control", orderingHint = 16)
    public boolean isControl() {
        return this.control;
    }

    @Display(name = "Deceased", orderingHint = 17)
    public boolean isDeceased() {
        return this.deceased;
    }

    @Display(name = "Further Research Contact", orderingHint = 90)
    public boolean isFurtherResearchContact() {
        return this.furtherResearchContact;
    }

    // Each setter follows the same order: save the old value, assign, then fire the change, so a
    // listener reading the property during the event sees the new value.
    public void setAddress(String address) {
        String old_address = this.address;
        this.address = address;
        propertyChangeSupport().firePropertyChange("address", old_address, address);
    }

    public void setControl(boolean control) {
        boolean old_control = this.control;
        this.control = control;
        propertyChangeSupport().firePropertyChange("control", old_control, control);
    }

    public void setDateOfBirth(Date dateOfBirth) {
        Date old_dateOfBirth = this.dateOfBirth;
        this.dateOfBirth = dateOfBirth;
        propertyChangeSupport().firePropertyChange("dateOfBirth", old_dateOfBirth, dateOfBirth);
    }

    public void setDateOfDiagnosis(Date dateOfDiagnosis) {
        Date old_dateOfDiagnosis = this.dateOfDiagnosis;
        this.dateOfDiagnosis = dateOfDiagnosis;
        propertyChangeSupport().firePropertyChange("dateOfDiagnosis", old_dateOfDiagnosis, dateOfDiagnosis);
    }

    public void setDayPhoneNumber(String dayPhoneNumber) {
        String old_dayPhoneNumber = this.dayPhoneNumber;
        this.dayPhoneNumber = dayPhoneNumber;
        propertyChangeSupport().firePropertyChange("dayPhoneNumber", old_dayPhoneNumber, dayPhoneNumber);
    }

    public void setDeceased(boolean deceased) {
        boolean old_deceased = this.deceased;
        this.deceased = deceased;
        propertyChangeSupport().firePropertyChange("deceased", old_deceased, deceased);
    }

    public void setEmail(String email) {
        String old_email = this.email;
        this.email = email;
        propertyChangeSupport().firePropertyChange("email", old_email, email);
    }

    public void setEmergencyContactDayPhone(String emergencyContactDayPhone) {
        String old_emergencyContactDayPhone = this.emergencyContactDayPhone;
        this.emergencyContactDayPhone = emergencyContactDayPhone;
        propertyChangeSupport().firePropertyChange("emergencyContactDayPhone", old_emergencyContactDayPhone,
                emergencyContactDayPhone);
    }

    public void setEmergencyContactEveningPhone(String emergencyContactEveningPhone) {
        String old_emergencyContactEveningPhone = this.emergencyContactEveningPhone;
        this.emergencyContactEveningPhone = emergencyContactEveningPhone;
        propertyChangeSupport().firePropertyChange("emergencyContactEveningPhone", old_emergencyContactEveningPhone,
                emergencyContactEveningPhone);
    }

    public void setEmergencyContactName(String emergencyContactName) {
        String old_emergencyContactName = this.emergencyContactName;
        this.emergencyContactName = emergencyContactName;
        propertyChangeSupport().firePropertyChange("emergencyContactName", old_emergencyContactName,
                emergencyContactName);
    }

    public void setEthnicOrigin(String ethnicOrigin) {
        String old_ethnicOrigin = this.ethnicOrigin;
        this.ethnicOrigin = ethnicOrigin;
        propertyChangeSupport().firePropertyChange("ethnicOrigin", old_ethnicOrigin, ethnicOrigin);
    }

    public void setEveningPhoneNumber(String eveningPhoneNumber) {
        String old_eveningPhoneNumber = this.eveningPhoneNumber;
        this.eveningPhoneNumber = eveningPhoneNumber;
        propertyChangeSupport().firePropertyChange("eveningPhoneNumber", old_eveningPhoneNumber, eveningPhoneNumber);
    }

    public void setFirstName(String firstName) {
        String old_firstName = this.firstName;
        this.firstName = firstName;
        propertyChangeSupport().firePropertyChange("firstName", old_firstName, firstName);
    }

    public void setFurtherResearchContact(boolean furtherResearchContact) {
        boolean old_furtherResearchContact = this.furtherResearchContact;
        this.furtherResearchContact = furtherResearchContact;
        propertyChangeSupport().firePropertyChange("furtherResearchContact", old_furtherResearchContact,
                furtherResearchContact);
    }

    public void setFurtherResearchContactNotes(String furtherResearchContactNotes) {
        String old_furtherResearchContactNotes = this.furtherResearchContactNotes;
        this.furtherResearchContactNotes = furtherResearchContactNotes;
        propertyChangeSupport().firePropertyChange("furtherResearchContactNotes", old_furtherResearchContactNotes,
                furtherResearchContactNotes);
    }

    public void setGender(GenderType gender) {
        GenderType old_gender = this.gender;
        this.gender = gender;
        propertyChangeSupport().firePropertyChange("gender", old_gender, gender);
    }

    // Unlike the other setters, this fires no property change.
    public void setId(long id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        String old_lastName = this.lastName;
        this.lastName = lastName;
        propertyChangeSupport().firePropertyChange("lastName", old_lastName, lastName);
    }

    public void setPhysician(String physician) {
        String old_physician = this.physician;
        this.physician = physician;
        propertyChangeSupport().firePropertyChange("physician", old_physician, physician);
    }

    public void setReferralSource(String referralSource) {
        String old_referralSource = this.referralSource;
        this.referralSource = referralSource;
        propertyChangeSupport().firePropertyChange("referralSource", old_referralSource, referralSource);
    }

    public void setRelationshipToSubject(String relationshipToSubject) {
        String old_relationshipToSubject = this.relationshipToSubject;
        this.relationshipToSubject = relationshipToSubject;
        propertyChangeSupport().firePropertyChange("relationshipToSubject", old_relationshipToSubject,
                relationshipToSubject);
    }

    public void setSocialSecurityNumber(String socialSecurityNumber) {
        String old_socialSecurityNumber = this.socialSecurityNumber;
        this.socialSecurityNumber = socialSecurityNumber;
        propertyChangeSupport().firePropertyChange("socialSecurityNumber", old_socialSecurityNumber,
                socialSecurityNumber);
    }

    // Replaces the set reference without copying it; the old set object is sent as the event's old
    // value.
    public void setStudySubjects(Set<StudySubject> studySubjects) {
        Set<StudySubject> old_studySubjects = this.studySubjects;
        this.studySubjects = studySubjects;
        propertyChangeSupport().firePropertyChange("studySubjects", old_studySubjects, studySubjects);
    }

    public void setSymptomaticOnsetDate(Date symptomaticOnsetDate) {
        Date old_symptomaticOnsetDate = this.symptomaticOnsetDate;
        this.symptomaticOnsetDate = symptomaticOnsetDate;
        propertyChangeSupport().firePropertyChange("symptomaticOnsetDate", old_symptomaticOnsetDate,
                symptomaticOnsetDate);
    }

    // Builds a fresh map on each call with only type, id, names and date of birth; the contact,
    // emergency-contact and clinical fields are left out. A null string becomes "", so a consumer
    // of the map never sees null for these keys.
    public Map<String, Object> generateJsonMap() {
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("type", "SUBJECT");
        jsonMap.put("id", id);
        jsonMap.put("firstName", (firstName == null) ? "" : firstName);
        jsonMap.put("lastName", (lastName == null) ? "" : lastName);
        // A non-null date is formatted with DateFormats.sdf, and a null date becomes "".
        jsonMap.put("dateOfBirth", (dateOfBirth == null) ? "" : DateFormats.sdf.format(dateOfBirth));
        return jsonMap;
    }

}
