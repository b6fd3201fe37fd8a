/*
 * Maps a state message belonging to one job onto the jobstatemessage table. Its job property owns
 * the link that JobImpl.getStateMessages reads back, and its serialized process state is kept in a
 * text column.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.domain.DomainStoreProperty;
import cc.alcina.framework.common.client.job.Job;
import cc.alcina.framework.common.client.job.JobStateMessage;
import cc.alcina.framework.common.client.logic.domain.DomainTransformPropagation;
import cc.alcina.framework.common.client.logic.reflection.Association;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Table(name = "jobstatemessage")
@SequenceGenerator(allocationSize = 1, name = "jobstatemessage_id_seq", sequenceName = "jobstatemessage_id_seq")
@Entity
public class JobStateMessageImpl extends JobStateMessage {
	private JobImpl job;

	/**
	 * Stays 0 until a value from jobstatemessage_id_seq is assigned on save.
	 */
	protected volatile long id = 0;

	public JobStateMessageImpl() {
	}

	@Id
	@GeneratedValue(generator = "jobstatemessage_id_seq")
	public long getId() {
		return this.id;
	}

	/**
	 * Lazily fetched owning side. The association names JobImpl's stateMessages set as its
	 * counterpart.
	 */
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = JobImpl.class)
	@Association(
		implementationClass = JobImpl.class,
		propertyName = "stateMessages")
	public Job getJob() {
		return this.job;
	}

	/**
	 * Uses the same text-column, lazy-load and propagation settings as the matching getter on
	 * JobImpl.
	 */
	@Override
	@Lob()
	@Type(type = "org.hibernate.type.TextType")
	@DomainStoreProperty(loadType = DomainStoreProperty.DomainStorePropertyLoadType.LAZY)
	@DomainTransformPropagation(DomainTransformPropagation.PropagationType.NONE)
	public String getProcessStateSerialized() {
		return super.getProcessStateSerialized();
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Throws ClassCastException for a Job that is not a JobImpl, then fires a change carrying the
	 * old and new job.
	 */
	public void setJob(Job job) {
		JobImpl old_job = this.job;
		this.job = (JobImpl) job;
		propertyChangeSupport().firePropertyChange("job", old_job, job);
	}
}
