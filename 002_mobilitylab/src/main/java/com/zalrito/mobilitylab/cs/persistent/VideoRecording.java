/*
 * Persists metadata for one video file tied to a trial: file name, camera, offset, resolution,
 * duration, size, and upload and retrieval state. It is a JPA entity whose mapping annotations sit
 * on the getters, while framework annotations declare display labels, allowed actions and
 * admin-level permission rules. Each event-firing setter saves the old value, assigns the new one,
 * then fires a property change named after the field, so observers see every edit; setUploaded
 * also stamps the upload date. The study subject and the deleted state are derived through the
 * owning trial, and isDataIsLocal asks a file-presence provider whether the file exists under a
 * given folder.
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
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;

import com.zalrito.mobilitylab.cs.provider.FileIsPresentProvider;

import java.io.File;
import java.util.Date;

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

import org.hibernate.annotations.Type;

@Entity
@Table(name = "video_recording")
@Bean
@ObjectActions({
		@Action(actionClass = ViewAction.class),
		@Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class),
		@Action(actionClass = DeleteAction.class) }
)
@SequenceGenerator(name = "video_recording_id_seq", sequenceName = "video_recording_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_CREATE"), read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"),
delete = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"))
public class VideoRecording extends MxEntity implements HasStudySubject,HasTrial {
	// Owning side of the trial link, lazily fetched and mirrored on Trial by its videoRecordings
	// property, so the study subject and deletion both resolve through it.
	private Trial trial;

	// Empty rather than null by default, so displayName has a string to fall back on;
	// isDataIsLocal treats both null and empty as no file.
	private String fileName = "";
	
	private boolean uploaded = false;
	private Date uploadDate;
	
	private String notes = "";
	
	private String cameraName = "";
	// Shown to users as milliseconds, per its display label.
	private int temporalOffset = 0;
	
	private boolean retrievedFromCamera = false;
	private Date recordDate;
	
	private int xresolution = 0;
	private int yresolution = 0;
	
	private int duration = 0;
	
	private double size = 0.0;

	// Zero until the sequence generator or a setter assigns it.
	protected volatile long id = 0;

	public VideoRecording() {
		super();
	}

	// Builds an instance that carries only a known id, leaving every other field at its default.
	public VideoRecording(long id) {
		super();
		this.id = id;
	}
	
	public VideoRecording(String fileName) {
		super();
		this.fileName=fileName;
	}
	
	@Override
	public String displayName() {
		// A record date takes priority: when it is set the name is Date.toString(), otherwise it
		// is the file name, which may be empty.
		return recordDate == null ? fileName : recordDate.toString();
	}
	
	@Display(name = "Camera Name", orderingHint = 22)
	public String getCameraName() {
		return cameraName;
	}
	
	public int getDuration() {
		return duration;
	}

	@Display(name = "File Name", orderingHint = 20)
	public String getFileName() {
		return fileName;
	}


	// Mapping annotations on the getter put JPA in property access, so the persistence provider
	// reads and writes state through these getters and setters.
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "video_recording_id_seq")
	@Override
	public long getId() {
		return this.id;
	}

	// Lob plus Hibernate's TextType stores notes as an unbounded text column.
	@Lob
	@Type(type="org.hibernate.type.TextType")
	@Display(name = "Notes", orderingHint = 22)
	public String getNotes() {
		return notes;
	}
	
	public Date getRecordDate() {
		return recordDate;
	}

	public double getSize() {
		return size;
	}

	@Display(name = "Offset (ms)", orderingHint = 30)
	public int getTemporalOffset() {
		return temporalOffset;
	}
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = Trial.class, propertyName = "videoRecordings")
	@Display(name = "Trial", orderingHint = 1)
	@AssignmentPermission(
			@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	public Trial getTrial() {
		return this.trial;
	}

	public Date getUploadDate() {
		return uploadDate;
	}
	
	public int getXresolution() {
		return xresolution;
	}

	public int getYresolution() {
		return yresolution;
	}

	// Transient keeps JPA from mapping this as a column. With folder /data and name a.mp4, the
	// provider is asked about /data/a.mp4 on a system whose separator is a slash; a null or empty
	// name returns false without asking.
	@Transient
	public boolean isDataIsLocal(String studyDataFolderPath){
		if (fileName==null || fileName.length()==0){
			return false;
		}
		
		String pathToFile=studyDataFolderPath+File.separator+fileName;
		return FileIsPresentProvider.get().isFilePresent(pathToFile);
	}
	
	@Display(name = "Recording Retrieved From Camera", orderingHint = 25)
	public boolean isRetrievedFromCamera() {
		return retrievedFromCamera;
	}

	@Display(name = "Data Uploaded To Server", orderingHint = 25)
    public boolean isUploaded() {
		return uploaded;
	}

	@Override
	public boolean provideDeleted() {
		// Counts as deleted when there is no trial or the trial is deleted; only a live trial lets
		// the superclass's own deleted state decide.
		if (getTrial() != null && !getTrial().provideDeleted()) {
			return super.provideDeleted();
		} else {
			return true;
		}
	}
	
	@Override
	public StudySubject provideStudySubject() {
		// Null when the recording has no trial.
		return getTrial() == null ? null : getTrial().getStudySubject();
	}
	
	@Override
	public Trial provideTrial() {
		return getTrial();
	}

    public void setCameraName(String cameraName) {
    	// The old value is read before assignment so the event carries both values; the other
    	// event-firing setters follow the same order.
    	String old_cameraName=this.cameraName;
    	this.cameraName = cameraName;
    	propertyChangeSupport().firePropertyChange("cameraName",old_cameraName,cameraName);
	}
    
    public void setDuration(int duration) {
    	int old_duration=this.duration;
		this.duration = duration;
		propertyChangeSupport().firePropertyChange("duration", old_duration,  duration);
	}

    public void setFileName(String fileName) {
    	String old_fileName= this.fileName;
		this.fileName = fileName;
		propertyChangeSupport().firePropertyChange("fileName", old_fileName,  fileName);

	}


	// Sets the id without firing a property change, unlike the other setters.
	public void setId(long id) {
		this.id = id;
	}

	public void setNotes(String notes) {
		String old_notes=this.notes;
		this.notes = notes;
		propertyChangeSupport().firePropertyChange("notes", old_notes,  notes);
	}
	
	public void setRecordDate(Date recordDate) {
		Date old_recordDate=this.recordDate;
		this.recordDate = recordDate;
		propertyChangeSupport().firePropertyChange("recordDate", old_recordDate,  recordDate);
	}

	public void setRetrievedFromCamera(boolean retrievedFromCamera) {
		boolean old_retrievedFromCamera=this.retrievedFromCamera;
		this.retrievedFromCamera=retrievedFromCamera;
		propertyChangeSupport().firePropertyChange("retrievedFromCamera", old_retrievedFromCamera,  retrievedFromCamera);

	}

	public void setSize(double size) {
		double old_size=this.size;
		this.size=size;
		propertyChangeSupport().firePropertyChange("size", old_size,  size);
	}

	public void setTemporalOffset(int temporalOffset) {
		int old_temporalOffset=this.temporalOffset;
    	this.temporalOffset = temporalOffset;
    	propertyChangeSupport().firePropertyChange("temporalOffset", old_temporalOffset,  temporalOffset);
	}

	public void setTrial(Trial trial) {
		Trial old_trial=this.trial;
		this.trial = trial;
		propertyChangeSupport().firePropertyChange("trial", old_trial,  trial);
	}
	
	public void setUploadDate(Date uploadDate) {
		Date old_uploadDate=this.uploadDate;
		this.uploadDate = uploadDate;
		propertyChangeSupport().firePropertyChange("uploadDate", old_uploadDate,  uploadDate);

	}
	
	public void setUploaded(boolean uploaded) {
		boolean old_uploaded=this.uploaded;
    	this.uploaded=uploaded;
    	propertyChangeSupport().firePropertyChange("uploaded", old_uploaded,  uploaded);
    	
		// Only true stamps the current time, which fires a second uploadDate event after the
		// uploaded one; setting false keeps any earlier upload date.
		if (uploaded){
			setUploadDate(new Date());
		}
	}
	
	public void setXresolution(int xresolution) {
		int old_xresolution=this.xresolution;
    	this.xresolution = xresolution;
    	propertyChangeSupport().firePropertyChange("xresolution", old_xresolution,  xresolution);
	}

	public void setYresolution(int yresolution) {
		int old_yresolution=this.yresolution;
    	this.yresolution = yresolution;
    	propertyChangeSupport().firePropertyChange("yresolution", old_yresolution,  yresolution);
	}
    
}
