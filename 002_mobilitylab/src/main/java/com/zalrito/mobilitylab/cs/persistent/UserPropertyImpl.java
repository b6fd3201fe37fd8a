/*
 * Maps the inherited user property onto the "userproperty" table. The inherited category, key and
 * value getters are overridden only so they can be mapped as unbounded text columns. The owning
 * user is a many-to-one link to MobilityLabUser, with ids taken one at a time from a sequence.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domain.UserProperty;
import cc.alcina.framework.common.client.logic.permissions.IUser;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Table(name = "userproperty")
@SequenceGenerator(allocationSize = 1, name = "userproperty_id_seq", sequenceName = "userproperty_id_seq")
@Entity
public class UserPropertyImpl extends UserProperty<UserPropertyImpl> {
	@Override
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getCategory() {
		return super.getCategory();
	}

	@Id
	@GeneratedValue(generator = "userproperty_id_seq")
	public long getId() {
		return this.id;
	}

	@Override
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getKey() {
		return super.getKey();
	}

	@ManyToOne(targetEntity = MobilityLabUser.class)
	public IUser getUser() {
		return this.user;
	}

	@Override
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getValue() {
		return super.getValue();
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUser(IUser user) {
		MobilityLabUser old_user = this.user;
		// The cast means a caller must pass a MobilityLabUser or null. Any other IUser throws
		// ClassCastException before the field is changed.
		this.user = (MobilityLabUser)user;
		propertyChangeSupport().firePropertyChange("user", old_user, user);
	}

	private MobilityLabUser user;

	protected volatile long id = 0;
}
