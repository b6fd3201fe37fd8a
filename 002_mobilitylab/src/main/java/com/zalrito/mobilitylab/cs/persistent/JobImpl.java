/*
 * Maps a job, its links to other jobs and its state messages onto the job table for JPA and
 * Hibernate. Each abstract framework getter is paired with a concrete field. Reference getters
 * return framework interfaces while the fields hold concrete entity classes, so targetEntity names
 * the class JPA loads, and each setter casts its argument down before storing it. Every setter
 * except setId keeps the old value, assigns the new one and then fires a property change carrying
 * both, so listeners run after the field already holds the new value.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.domain.DomainStoreProperty;
import cc.alcina.framework.common.client.job.Job;
import cc.alcina.framework.common.client.logic.domain.DomainTransformPropagation;
import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;

import com.google.gwt.user.client.rpc.GwtTransient;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * Ids come from job_id_seq with allocationSize 1, so each insert takes one value from the
 * sequence. Creating, reading and writing need a logged-in user, while deleting needs root access.
 */
@Table(name = "job")
@SequenceGenerator(allocationSize = 1, name = "job_id_seq", sequenceName = "job_id_seq")
@Entity
@ObjectPermissions(create = @Permission(access = AccessLevel.LOGGED_IN), read = @Permission(access = AccessLevel.LOGGED_IN), write = @Permission(access = AccessLevel.LOGGED_IN), delete = @Permission(access = AccessLevel.ROOT))
public class JobImpl extends Job {
	private MobilityLabUser user;

	/**
	 * GWT RPC does not serialize this field, and its getter is also marked transient for the
	 * client context.
	 */
	@GwtTransient
	private Set<JobRelationImpl> fromRelations = new LiSet();

	@GwtTransient
	private Set<JobRelationImpl> toRelations = new LiSet();

	private ClientInstanceImpl performer;

	private ClientInstanceImpl creator;

	@GwtTransient
	private Set<JobStateMessageImpl> stateMessages = new LiSet();

	/**
	 * Stays 0 until JPA assigns a value from job_id_seq on save; volatile, so a write on one
	 * thread is visible to readers on other threads.
	 */
	protected volatile long id = 0;

	public JobImpl() {
	}

	/**
	 * JPA fetches this lazily, and the domain store config uses loadType CUSTOM with
	 * Job.ClientInstanceLoadOracle; getPerformer is configured the same way.
	 */
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = ClientInstanceImpl.class)
	@DomainStoreProperty(
		loadType = DomainStoreProperty.DomainStorePropertyLoadType.CUSTOM,
		customLoadOracle = Job.ClientInstanceLoadOracle.class)
	public ClientInstance getCreator() {
		return this.creator;
	}

	/**
	 * Inverse side of JobRelationImpl.from, whose table holds the foreign key. Adding to this set
	 * alone writes nothing to the database; the relation's own from property must be set.
	 */
	@OneToMany(mappedBy = "from", targetEntity = JobRelationImpl.class)
	@Association(
		propertyName = "from",
		implementationClass = JobRelationImpl.class,
		cascadeDeletes = true)
	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	public Set<JobRelationImpl> getFromRelations() {
		return this.fromRelations;
	}

	@Id
	@GeneratedValue(generator = "job_id_seq")
	public long getId() {
		return this.id;
	}

	/**
	 * Stored as an unbounded text column rather than a varchar, with lazy domain-store loading and
	 * propagation type NONE. getLog and getProcessStateSerialized use the same settings.
	 */
	@Override
	@Lob()
	@Type(type = "org.hibernate.type.TextType")
	@DomainStoreProperty(loadType = DomainStoreProperty.DomainStorePropertyLoadType.LAZY)
	@DomainTransformPropagation(DomainTransformPropagation.PropagationType.NONE)
	public String getLargeResultSerialized() {
		return super.getLargeResultSerialized();
	}

	@Override
	@Lob()
	@Type(type = "org.hibernate.type.TextType")
	@DomainStoreProperty(loadType = DomainStoreProperty.DomainStorePropertyLoadType.LAZY)
	@DomainTransformPropagation(DomainTransformPropagation.PropagationType.NONE)
	public String getLog() {
		return super.getLog();
	}

	@ManyToOne(fetch = FetchType.LAZY, targetEntity = ClientInstanceImpl.class)
	@DomainStoreProperty(
		loadType = DomainStoreProperty.DomainStorePropertyLoadType.CUSTOM,
		customLoadOracle = Job.ClientInstanceLoadOracle.class)
	public ClientInstance getPerformer() {
		return this.performer;
	}

	@Override
	@Lob()
	@Type(type = "org.hibernate.type.TextType")
	@DomainStoreProperty(loadType = DomainStoreProperty.DomainStorePropertyLoadType.LAZY)
	@DomainTransformPropagation(DomainTransformPropagation.PropagationType.NONE)
	public String getProcessStateSerialized() {
		return super.getProcessStateSerialized();
	}

	/**
	 * Also a text column, but it lacks the lazy-load and propagation settings that the log and
	 * large-result getters carry.
	 */
	@Override
	@Lob()
	@Type(type = "org.hibernate.type.TextType")
	public String getResultSerialized() {
		return super.getResultSerialized();
	}

	/**
	 * Inverse side of JobStateMessageImpl.job, so a message is stored against this job only
	 * through its own job property.
	 */
	@OneToMany(mappedBy = "job", targetEntity = JobStateMessageImpl.class)
	@Association(
		propertyName = "job",
		implementationClass = JobStateMessageImpl.class,
		cascadeDeletes = true)
	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	public Set<JobStateMessageImpl> getStateMessages() {
		return this.stateMessages;
	}

	@Override
	@Lob()
	@Type(type = "org.hibernate.type.TextType")
	public String getTaskSerialized() {
		return super.getTaskSerialized();
	}

	/**
	 * Inverse side of JobRelationImpl.to, paired with getFromRelations so that a job sees links in
	 * both directions.
	 */
	@OneToMany(mappedBy = "to", targetEntity = JobRelationImpl.class)
	@Association(
		propertyName = "to",
		implementationClass = JobRelationImpl.class,
		cascadeDeletes = true)
	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	public Set<JobRelationImpl> getToRelations() {
		return this.toRelations;
	}

	/**
	 * JPA fetches this eagerly by default for many-to-one, unlike the lazy creator and performer.
	 */
	@ManyToOne(targetEntity = MobilityLabUser.class)
	public IUser getUser() {
		return this.user;
	}

	/**
	 * Throws ClassCastException for a ClientInstance that is not a ClientInstanceImpl. Null passes
	 * the cast and clears the creator.
	 */
	public void setCreator(ClientInstance creator) {
		ClientInstanceImpl old_creator = this.creator;
		this.creator = (ClientInstanceImpl) creator;
		propertyChangeSupport().firePropertyChange("creator", old_creator,
				creator);
	}

	/**
	 * Replaces the set reference itself rather than its contents, so listeners receive the old and
	 * new set objects.
	 */
	public void setFromRelations(Set<JobRelationImpl> fromRelations) {
		Set<JobRelationImpl> old_fromRelations = this.fromRelations;
		this.fromRelations = fromRelations;
		propertyChangeSupport().firePropertyChange("fromRelations",
				old_fromRelations, fromRelations);
	}

	/**
	 * Assigns without firing a property change, unlike every other setter here.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setPerformer(ClientInstance performer) {
		ClientInstanceImpl old_performer = this.performer;
		this.performer = (ClientInstanceImpl) performer;
		propertyChangeSupport().firePropertyChange("performer", old_performer,
				performer);
	}

	public void setStateMessages(Set<JobStateMessageImpl> stateMessages) {
		Set<JobStateMessageImpl> old_stateMessages = this.stateMessages;
		this.stateMessages = stateMessages;
		propertyChangeSupport().firePropertyChange("stateMessages",
				old_stateMessages, stateMessages);
	}

	public void setToRelations(Set<JobRelationImpl> toRelations) {
		Set<JobRelationImpl> old_toRelations = this.toRelations;
		this.toRelations = toRelations;
		propertyChangeSupport().firePropertyChange("toRelations",
				old_toRelations, toRelations);
	}

	/**
	 * Throws ClassCastException unless given a MobilityLabUser or null.
	 */
	public void setUser(IUser user) {
		IUser old_user = this.user;
		this.user = (MobilityLabUser) user;
		propertyChangeSupport().firePropertyChange("user", old_user, user);
	}
}
