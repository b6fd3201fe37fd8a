/*
 * Persistent record of a stored data file, holding its name, checksum, notes, and two separate
 * upload flags with their dates. New records start with both flags false and empty strings, so
 * displayName and the getters return non-null values until a setter stores null. Every setter
 * except setId fires a property change carrying the old and new values, so listeners registered
 * through propertyChangeSupport see edits. The owning study subject and trial are not stored here.
 * They are looked up through resolvers, and a context-scoped resolver takes precedence over the
 * registered default. isDataIsLocal checks the disk relative to a folder the caller supplies.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.AssignmentPermission;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.LooseContext;

import com.zalrito.mobilitylab.cs.logic.HasStudySubjectResolver;
import com.zalrito.mobilitylab.cs.logic.HasTrialResolver;
import com.zalrito.mobilitylab.cs.provider.FileIsPresentProvider;

import java.io.File;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

/**
 *
 * Represents a saved file, ready to upload to the Mobility Exchange server
 *
 */
@Entity
@Table(name = "data_upload")
@Bean
@ObjectActions({
    @Action(actionClass = ViewAction.class)
    ,@Action(actionClass = EditAction.class)
    ,@Action(actionClass = CreateAction.class)
    ,@Action(actionClass = DeleteAction.class)
})
@SequenceGenerator(name = "data_upload_id_seq", sequenceName = "data_upload_id_seq")
//Object-level perms
@ObjectPermissions(create=@Permission(access=AccessLevel.ADMIN,rule= "RULE_STUDY_SUBJECT_OBJECTS_CREATE"), 
		read=@Permission(access=AccessLevel.ADMIN,rule="RULE_STUDY_SUBJECT_OBJECTS_READ"), 
		write=@Permission(access=AccessLevel.ADMIN,rule="RULE_STUDY_SUBJECT_OBJECTS_WRITE"), 
		delete=@Permission(access=AccessLevel.ADMIN,rule="RULE_STUDY_SUBJECT_OBJECTS_WRITE"))
public class DataUpload extends MxEntity implements HasStudySubject, HasTrial {

	// Finds the study subject for an entity. A resolver placed in LooseContext under the
	// subject-resolver key wins, so code can override the lookup for the life of that context.
	// Otherwise the registry's HasStudySubjectResolver implementation is used. It is
	// package-private and static, so it can be used from this package without an instance.
	static StudySubject resolveStudySubject(cc.alcina.framework.common.client.logic.domain.Entity entity) {
		if (LooseContext.has(MobilityLabModel.CONTEXT_STUDY_SUBJECT_RESOLVER)) {
			return ((HasStudySubjectResolver) LooseContext.get(MobilityLabModel.CONTEXT_STUDY_SUBJECT_RESOLVER))
					.getStudySubject(entity);
		} else {

			return Registry.impl(HasStudySubjectResolver.class).getStudySubject(entity);
		}
	}

	// Same two-step lookup for the trial: a HasTrialResolver bound in the context first, the
	// registered implementation otherwise. It accepts any object, not only an entity.
	static Trial resolveTrial(Object o) {
		if (LooseContext.has(MobilityLabModel.CONTEXT_TRIAL_RESOLVER)) {
			return ((HasTrialResolver) LooseContext.get(MobilityLabModel.CONTEXT_TRIAL_RESOLVER)).getTrial(o);
		} else {

			return Registry.impl(HasTrialResolver.class).getTrial(o);
		}
	}

	private Boolean uploaded;
	// Boxed, so a stored null is possible; provideUploadedToHttpBackup maps null to false for
	// callers that need a plain answer.
	private Boolean uploadedToHttpBackup;
	private String md5;
	private String fileName;
	private Date uploadDate;
	private Date uploadToHttpBackupDate;
	private String notes;
	// Stays zero until the sequence assigns a value, unless it is set by the id constructor or
	// setId.
	protected volatile long id = 0L;

	// Starts both upload flags as false and the text fields as empty strings; the two dates stay
	// null until a setter fills them.
	public DataUpload(){
		super();
		uploadedToHttpBackup = false;
		uploaded = false;
		fileName = "";
		notes = "";
		md5 = "";
	}

	// Runs the default constructor first so the same defaults apply, then overrides the id.
	public DataUpload(long id){
		this();
		this.id = id;
	}
	
	// Repeats the defaults of the no-argument constructor instead of chaining to it, and takes
	// fileName from the argument. A null argument leaves fileName null, which isDataIsLocal treats
	// as not local.
	public DataUpload(String filename){
		fileName = filename;
		uploadedToHttpBackup = false;
		uploaded = false;
		notes = "";
		md5 = "";
	}

	@Override
	public String displayName() {
		return fileName;
	}

	/**
	 * Gets the fileName
	 *
	 * @return the fileName
	 */
	@Display(name = "File Name", orderingHint = 20)
	public String getFileName() {
		return this.fileName;
	}

	@Override
	@Id()
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "data_upload_id_seq")
	public long getId() {
		return this.id;
	}

	/**
	 * Gets the md5
	 *
	 * @return the md5
	 */
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "md5 Checksum", orderingHint = 22)
	public String getMd5() {
		return this.md5;
	}

	/**
	 * Gets the notes
	 *
	 * @return the notes
	 */
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Notes", orderingHint = 22)
	public String getNotes() {
		return this.notes;
	}

	/**
	 * Gets the uploadDate
	 *
	 * @return the uploadDate
	 */
	@PropertyPermissions(read = @Permission(
			access = AccessLevel.EVERYONE), 
	  			    write = @Permission(
			access = AccessLevel.EVERYONE))
	public Date getUploadDate() {
		return this.uploadDate;
	}

	/**
	 * Gets the uploaded
	 *
	 * @return the uploaded
	 */
	@Display(name = "Data Uploaded To Mobility Exchange Server", orderingHint = 25)
	@PropertyPermissions(read = @Permission(
			access = AccessLevel.EVERYONE), 
	  			    write = @Permission(
			access = AccessLevel.EVERYONE))
	public Boolean getUploaded() {
		return this.uploaded;
	}
	

	/**
	 * Gets the uploadedToHttpBackup
	 *
	 * @return the uploadedToHttpBackup
	 */
	@Display(name = "Data Uploaded To HTTP Backup Server", orderingHint = 26)
	@AssignmentPermission(@Permission(access=AccessLevel.EVERYONE))
	@PropertyPermissions(read = @Permission(
			access = AccessLevel.EVERYONE), 
	  			    write = @Permission(
			access = AccessLevel.EVERYONE))
	public Boolean getUploadedToHttpBackup() {
		return this.uploadedToHttpBackup;
	}

	@PropertyPermissions(read = @Permission(
			access = AccessLevel.EVERYONE), 
	  			    write = @Permission(
			access = AccessLevel.EVERYONE))
	public Date getUploadToHttpBackupDate() {
		return this.uploadToHttpBackupDate;
	}

	// Marked transient for both JPA and Alcina, so it is not handled as a stored property. A null
	// or empty fileName returns false without touching the file system. Otherwise it joins the
	// folder and name with the platform separator and asks FileIsPresentProvider whether that path
	// exists. For example, baseFolder "/data" and fileName "a.csv" give "/data/a.csv" on Unix.
	@AlcinaTransient
	@Transient
	public boolean isDataIsLocal(String baseFolder) {

			if (this.fileName == null || this.fileName.length() == 0) {

				return false;
			} else {

				String pathToFile = baseFolder + File.separator + this.fileName;

				return FileIsPresentProvider.get().isFilePresent(pathToFile);

			}
	}

	// Resolves from domainIdentity() instead of this object. The subject found here also drives
	// provideSite and provideStudy through the defaults in HasStudySubject.
	@Override
	public StudySubject provideStudySubject() {
		return DataUpload.resolveStudySubject(domainIdentity());
	}

	/* (non-Javadoc)
	 * @see com.zalrito.mobilitylab.cs.persistent.HasTrial#provideTrial()
	 */
	@Override
	public Trial provideTrial() {
		// Resolved the same way, also from domainIdentity().
		return DataUpload.resolveTrial(domainIdentity());
	}

	// Null-safe read of the backup flag: a stored null reads as false, and any other value is
	// returned as stored.
	public Boolean provideUploadedToHttpBackup() {
		if (this.uploadedToHttpBackup == null) {
			return false;
		}
		
		return this.uploadedToHttpBackup;
	}

	/**
	 * Sets the fileName
	 *
	 * @param newValue
	 *            the fileName
	 */
	public void setFileName(String newValue) {
		// The old value is captured before assignment so the change event carries both values. The
		// same pattern repeats in every setter below except setId.
		String old_fileName = this.fileName;
		this.fileName = newValue;
		propertyChangeSupport().firePropertyChange("fileName", old_fileName, newValue);
	}

	/**
	 * Sets the id
	 *
	 * @param newValue
	 *            the id
	 */
	public void setId(long newValue) {
		// Unlike the other setters, this fires no property change.
		this.id = (newValue);
	}

	/**
	 * Sets the md5
	 *
	 * @param newValue
	 *            the md5
	 */
	public void setMd5(String newValue) {
		String old_md5 = this.md5;
		this.md5 = newValue;
		propertyChangeSupport().firePropertyChange("md5", old_md5, newValue);
	}

	/**
	 * Sets the notes
	 *
	 * @param newValue
	 *            the notes
	 */
	public void setNotes(String newValue) {
		String old_notes = this.notes;
		this.notes = newValue;
		propertyChangeSupport().firePropertyChange("notes", old_notes, newValue);
	}

	/**
	 * Sets the uploadDate
	 *
	 * @param newValue
	 *            the uploadDate
	 */
	public void setUploadDate(Date newValue) {
		Date old_uploadDate = this.uploadDate;
		this.uploadDate = newValue;
		propertyChangeSupport().firePropertyChange("uploadDate", old_uploadDate, newValue);
	}

	/**
	 * Sets the uploaded
	 *
	 * @param newValue
	 *            the uploaded
	 */
	public void setUploaded(Boolean newValue) {
		Boolean old_uploaded = this.uploaded;
		this.uploaded = newValue;
		propertyChangeSupport().firePropertyChange("uploaded", old_uploaded, newValue);
	}
	
	

	/**
	 * Sets the uploadedToHttpBackup
	 *
	 * @param newValue
	 *            the uploadedToHttpBackup
	 */
	public void setUploadedToHttpBackup(Boolean newValue) {
		Boolean old_uploadedToHttpBackup = this.uploadedToHttpBackup;
		this.uploadedToHttpBackup = newValue;
		propertyChangeSupport().firePropertyChange("uploadedToHttpBackup", old_uploadedToHttpBackup, newValue);
	}

	public void setUploadToHttpBackupDate(Date newValue) {
		Date old_uploadToHttpBackupDate = this.uploadToHttpBackupDate;
		this.uploadToHttpBackupDate = newValue;
		propertyChangeSupport().firePropertyChange("uploadToHttpBackupDate", old_uploadToHttpBackupDate, newValue);
	}


}
