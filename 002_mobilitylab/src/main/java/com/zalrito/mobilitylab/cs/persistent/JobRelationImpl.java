/*
 * Maps a directed link between two jobs onto the jobrelation table, holding the job it starts from
 * and the job it points to. Both ends own the foreign keys behind JobImpl's fromRelations and
 * toRelations sets, so a link is persisted only by setting from and to here.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.job.Job;
import cc.alcina.framework.common.client.job.JobRelation;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Table(name = "jobrelation")
@SequenceGenerator(allocationSize = 1, name = "jobrelation_id_seq", sequenceName = "jobrelation_id_seq")
@Entity
@ObjectPermissions(create = @Permission(access = AccessLevel.LOGGED_IN), read = @Permission(access = AccessLevel.LOGGED_IN), write = @Permission(access = AccessLevel.LOGGED_IN), delete = @Permission(access = AccessLevel.ROOT))
public class JobRelationImpl extends JobRelation {
	private JobImpl from;

	private JobImpl to;

	protected volatile long id = 0;

	public JobRelationImpl() {
	}

	/**
	 * Lazily fetched. The association names JobImpl's fromRelations as its counterpart, and that
	 * set is read back through this column.
	 */
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = JobImpl.class)
	@Association(
		implementationClass = JobImpl.class,
		propertyName = "fromRelations")
	public Job getFrom() {
		return this.from;
	}

	@Id
	@GeneratedValue(generator = "jobrelation_id_seq")
	public long getId() {
		return this.id;
	}

	@ManyToOne(fetch = FetchType.LAZY, targetEntity = JobImpl.class)
	@Association(
		implementationClass = JobImpl.class,
		propertyName = "toRelations")
	public Job getTo() {
		return this.to;
	}

	/**
	 * Throws ClassCastException for a Job that is not a JobImpl, and null clears this end. setTo
	 * behaves the same way.
	 */
	public void setFrom(Job from) {
		JobImpl old_from = this.from;
		this.from = (JobImpl) from;
		propertyChangeSupport().firePropertyChange("from", old_from, from);
	}

	/**
	 * Assigns without firing a property change, unlike setFrom and setTo.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setTo(Job to) {
		JobImpl old_to = this.to;
		this.to = (JobImpl) to;
		propertyChangeSupport().firePropertyChange("to", old_to, to);
	}
}
