/*
 * Maps a per-user publication counter to the publicationCounter table, extending the framework's
 * PublicationCounter with a generated id and a link to a MobilityLabUser. Ids come from
 * publicationCounter_id_seq one value at a time. Reads and writes are limited to an admin or the
 * owner, and changes are marked non-persistent for transform propagation.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domain.DomainTransformPropagation;
import cc.alcina.framework.common.client.logic.domaintransform.PublicationCounter;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Table(name = "publicationCounter")
@SequenceGenerator(allocationSize = 1, name = "publicationCounter_id_seq", sequenceName = "publicationCounter_id_seq")
@Entity
@ObjectPermissions(
//@formatter:off
create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_USER_CREATE"),
read = @Permission(access = AccessLevel.ADMIN_OR_OWNER, rule = "RULE_USER_READ"),
write = @Permission(access = AccessLevel.ADMIN_OR_OWNER, rule = "RULE_USER_WRITE"),
//@formatter:on
delete = @Permission(access = AccessLevel.ADMIN))

@DomainTransformPropagation(DomainTransformPropagation.PropagationType.NON_PERSISTENT)
public class PublicationCounterImpl extends PublicationCounter {
	private MobilityLabUser user;

	protected volatile long id = 0;

	@Id
	@GeneratedValue(generator = "publicationCounter_id_seq")
	public long getId() {
		return this.id;
	}

	@ManyToOne(targetEntity = MobilityLabUser.class)
	public IUser getUser() {
		return this.user;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public void setUser(final IUser user) {
		final IUser old_user = this.user;
		// The cast means only a MobilityLabUser or null may be passed. Any other IUser throws
		// ClassCastException before the field or the event changes.
		this.user = (MobilityLabUser) user;
		this.propertyChangeSupport().firePropertyChange("user", old_user, user);
	}
}
