/*
 * JPA entity that stores a domain transform event in the domain_transform_event table, and adds a
 * lazily loaded user plus the ids of the study, study subject, site and trial that the changed
 * object belongs to. wrap copies a plain DomainTransformEvent into this entity and attaches the
 * current user. beforeTransformCommit then runs populateModelRefs, which fills in the related ids
 * and resolves the user from userId. unwrap goes the other way: it builds a
 * DomainTransformEventInfo and turns the stored related ids into display names. Related ids are
 * only filled in, and only read back, for object classes cached in the writable DomainStore.
 */
package com.zalrito.mobilitylab.j2seentities;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domain.EntityHelper;
import cc.alcina.framework.common.client.logic.domaintransform.ClassRef;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.util.HasDisplayName;
import cc.alcina.framework.entity.ObjectUtil;
import cc.alcina.framework.entity.persistence.domain.DomainStore;
import cc.alcina.framework.entity.persistence.domain.DomainStoreDbColumn;
import cc.alcina.framework.entity.transform.DomainTransformEventPersistent;
import cc.alcina.framework.entity.transform.DomainTransformRequestPersistent;

import com.zalrito.mobilitylab.cs.misc.search.DomainTransformEventInfo;
import com.zalrito.mobilitylab.cs.persistent.ClassRefImpl;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.HasSite;
import com.zalrito.mobilitylab.cs.persistent.HasStudy;
import com.zalrito.mobilitylab.cs.persistent.HasStudySubject;
import com.zalrito.mobilitylab.cs.persistent.HasTrial;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "domain_transform_event")
@SequenceGenerator(name = "domain_transform_event_id_seq", sequenceName = "domain_transform_event_id_seq", allocationSize = 500)
@Registration({PersistentImpl.class, DomainTransformEventPersistent.class })
public class DomainTransformEventPersistentImpl
		extends DomainTransformEventPersistent {
	// Mapped through getUser on the user_id column, loaded lazily; the cast in setUser means only
	// MobilityLabUser instances can be held here.
	private MobilityLabUser user;

	// The four related ids are written by populateModelRefs and stay null when the changed object
	// is not cached, not found, or doesn't expose that relation.
	private Long relatedStudyId;

	private Long relatedStudySubjectId;

	private Long relatedSiteId;
	
	private Long relatedTrialId;

	// Shares the user_id column with user but is read-only (insertable and updatable false), so
	// the raw id can be read without loading the user, while writes go through the user relation.
	private Long userId;
	
	
	// Delegates to populateModelRefs, so the related ids and user are set before the event row is
	// written.
	public void beforeTransformCommit(EntityManager entityManager) {
		populateModelRefs(entityManager);
	}
	
	

	// These overrides only carry the JPA and DomainStore mapping annotations and otherwise defer
	// to the superclass.
	@Override
	@ManyToOne(fetch=FetchType.LAZY,targetEntity=DomainTransformRequestPersistentImpl.class)
	@DomainStoreDbColumn(customHandler = true) 
	public DomainTransformRequestPersistent getDomainTransformRequestPersistent() {
		return super.getDomainTransformRequestPersistent();
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "domain_transform_event_id_seq")
	public long getId() {
		return super.getId();
	}
	
	// Hibernate's TextType maps the new value to a text column, so long string values are not cut
	// to a varchar length.
	@Override
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getNewStringValue() {
		return super.getNewStringValue();
	}

	// JsonIgnore keeps the class reference out of JSON output; the same applies to the value class
	// ref below.
	@Override
	@ManyToOne(targetEntity=ClassRefImpl.class)
	@DomainStoreDbColumn(customHandler = true) 
	@JsonIgnore
	public ClassRef getObjectClassRef() {
		return super.getObjectClassRef();
	}

	public Long getRelatedSiteId() {
		return this.relatedSiteId;
	}

	public Long getRelatedStudyId() {
		return this.relatedStudyId;
	}

	public Long getRelatedStudySubjectId() {
		return this.relatedStudySubjectId;
	}
	
	public Long getRelatedTrialId() {
		return this.relatedTrialId;
	}

	@Override
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "user_id")
	public MobilityLabUser getUser() {
		return this.user;
	}
	
	@Column(name = "user_id", insertable = false, updatable = false)
	public Long getUserId() {
		return this.userId;
	}
	
	@Override
	@ManyToOne(targetEntity=ClassRefImpl.class)
	@DomainStoreDbColumn(customHandler = true) 
	@JsonIgnore
	public ClassRef getValueClassRef() {
		return super.getValueClassRef();
	}

	

	

	// Resolves the changed object by class and id, then asks it for its study, subject, site and
	// trial through the Has* interfaces and stores their ids.
	public void populateModelRefs(EntityManager entityManager) {
		Class<? extends cc.alcina.framework.common.client.logic.domain.Entity> objectClass = getObjectClass();
		long objectId = getObjectId();
		// Returning here also skips the user lookup at the end, so for uncached classes user is
		// left as it was.
		if (!DomainStore.writableStore().isCached(objectClass)) {
			return;
		}
		// With no EntityManager the object comes from the in-memory Domain; otherwise it is loaded
		// through the given EntityManager.
		cc.alcina.framework.common.client.logic.domain.Entity object = entityManager == null ? Domain.find(objectClass, objectId)
				:entityManager.find(objectClass, objectId );
		if (object != null) {
			// a data upload is resolved to the trial that references it
			if(object instanceof DataUpload) {
				// If no trial references the upload, object stays the DataUpload and the checks
				// below apply to it instead.
				Trial relatedTrial = Domain
						.query(Trial.class)
						.filter("dataUpload.id", object.getId())
						.find();
				if (relatedTrial != null) {
					object = relatedTrial;
				}
			}
			// The checks are independent, so an object implementing several interfaces sets
			// several ids, and a null relation overwrites any earlier id with null.
			if (object instanceof HasStudy) {
				Study study = ((HasStudy) object).provideStudy();
				setRelatedStudyId(EntityHelper.getIdOrNull(study));
			}
			if (object instanceof HasStudySubject) {
				StudySubject studySubject = ((HasStudySubject) object).provideStudySubject();
				setRelatedStudySubjectId(EntityHelper.getIdOrNull(studySubject));
			}
			if (object instanceof HasSite) {
				Site site = ((HasSite) object).provideSite();
				setRelatedSiteId(EntityHelper.getIdOrNull(site));
			}
			if (object instanceof HasTrial) {
				Trial trial = ((HasTrial) object).provideTrial();
				setRelatedTrialId(EntityHelper.getIdOrNull(trial));
			}
		}
		// Replaces any user set by wrap with the one looked up by userId.
		if(this.userId != null) {
			this.user = MobilityLabUser.byId(this.userId);
		}
	}

	@Override
	public void setDomainTransformRequestPersistent(
			DomainTransformRequestPersistent DomainTransformRequestPersistent) {
		super.setDomainTransformRequestPersistent(DomainTransformRequestPersistent);
	}

	@Override
	public void setId(long id) {
		super.setId(id);
	}
	
	public void setRelatedSiteId(Long relatedSiteId) {
		this.relatedSiteId = relatedSiteId;
	}

	public void setRelatedStudyId(Long relatedStudyId) {
		this.relatedStudyId = relatedStudyId;
	}

	public void setRelatedStudySubjectId(Long relatedStudySubjectId) {
		this.relatedStudySubjectId = relatedStudySubjectId;
	}
	
	public void setRelatedTrialId(Long relatedTrialId) {
		this.relatedTrialId = relatedTrialId;
	}

	// Throws ClassCastException for any IUser that is not a MobilityLabUser.
	public void setUser(IUser user) {
			this.user = ( MobilityLabUser) user;
	}
	
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
	// Returns the entity's display name, or null for a null entity, for the *Ref fields in unwrap.
	private <T extends cc.alcina.framework.common.client.logic.domain.Entity & HasDisplayName> String toRef(T t) {
		if (t == null) {
			return null;
		} else {
			return t.displayName();
		}
	}

	// Builds a detached DomainTransformEventInfo: bean properties are copied twice (into the info
	// and into a fresh typedEvent), then request, user and date fields are set by hand.
	public DomainTransformEventInfo unwrap() {
		DomainTransformEventInfo evt =new DomainTransformEventInfo();
		ObjectUtil.copyBeanProperties(this,evt,null,true);
		evt.typedEvent=new DomainTransformEvent();
		ObjectUtil.copyBeanProperties(this,evt.typedEvent,null,true);
		evt.setId(this.getId());
		// A missing user becomes userId 0 and userName null.
		evt.setUserId(this.user == null ? 0 : user.getId());
		// Needs a non-null request and client instance; the tag, IP address and request id all
		// come from it.
		evt.setTag(this.getDomainTransformRequestPersistent().getTag());
		evt.setIpAddress(this.getDomainTransformRequestPersistent().getClientInstance().getIpAddress());
		evt.setUserName(this.user == null ? null : user.getUserName());
		evt.setRequestId(getDomainTransformRequestPersistent().getId());
		evt.setValueId(getValueId());
		// Falls back to the client UTC date when the server commit date has not been set.
		evt.setServerCommitDate(this.getServerCommitDate()!=null?getServerCommitDate():getUtcDate());
		evt.setUtcDate(getUtcDate());
		Class<? extends cc.alcina.framework.common.client.logic.domain.Entity> objectClass = getObjectClass();
		// Matches populateModelRefs: related refs are only resolved for cached object classes.
		if (DomainStore.writableStore().isCached(objectClass)) {
			evt.getObjectId();

			// determine the related study
			if (getRelatedStudyId() != null) {
				// The id passed to the info is read from the loaded entity rather than copied from
				// this event.
				Study study = Study.byId(getRelatedStudyId());
				evt.setStudyRef(this.toRef(study));
				evt.setRelatedStudyId(EntityHelper.getIdOrNull(study));
			}

			// determine the related site
			if (getRelatedSiteId() != null) {
				Site site = Site.byId(getRelatedSiteId());
				evt.setSiteRef(this.toRef(site));
				evt.setRelatedSiteId(EntityHelper.getIdOrNull(site));
			}

			// determine the related study subject
			if (getRelatedStudySubjectId() != null) {
				StudySubject studySubject = StudySubject.byId(getRelatedStudySubjectId());
				evt.setStudySubjectRef(this.toRef(studySubject));
				evt.setRelatedStudySubjectId(EntityHelper.getIdOrNull(studySubject));
			}

			if (getRelatedTrialId() != null) {
				Trial trial = Trial.byId(getRelatedTrialId());
				evt.setTrialRef(this.toRef(trial));
				evt.setRelatedTrialId(EntityHelper.getIdOrNull(trial));
			}
			


		}

		return evt;
	}

	// Copies all matching bean properties from the plain event, then overwrites user with the
	// current PermissionsManager user, which must be a MobilityLabUser.
	public void wrap(DomainTransformEvent evt) {
		ObjectUtil.copyBeanProperties(evt, this, null, true);
		setUser(PermissionsManager.get().getUser());
	}

}
