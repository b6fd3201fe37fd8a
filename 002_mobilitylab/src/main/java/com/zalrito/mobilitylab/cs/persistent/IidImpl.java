/*
 * A persistent entity stored in table Iid and registered under PersistentImpl and Iid. Its ids
 * come from the iid_id_seq sequence one value at a time. Its only relation is the inverse side of
 * a one-to-many link to AuthenticationSessionImpl, which owns the mapping through its iid
 * property.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.Iid;
import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Registration;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Table(name = "Iid")
@Registration({ PersistentImpl.class, Iid.class })
@Entity
@SequenceGenerator(name = "iid_id_seq", sequenceName = "iid_id_seq", allocationSize = 1)
public class IidImpl extends Iid  {
	// Starts as an empty LiSet, so a freshly constructed instance never returns null from the
	// getter.
	private Set<AuthenticationSessionImpl> authenticationSessions = new LiSet();

	protected volatile long id = 0;

	@OneToMany(mappedBy = "iid",targetEntity = AuthenticationSessionImpl.class)
	@Association(implementationClass = AuthenticationSessionImpl.class, propertyName = "iid")
	public Set<AuthenticationSessionImpl> getAuthenticationSessions() {
		return authenticationSessions;
	}

	@Id
	@GeneratedValue(generator = "iid_id_seq")
	public long getId() {
		return id;
	}

	public void setAuthenticationSessions(
			Set<AuthenticationSessionImpl> authenticationSessions) {
		Set<AuthenticationSessionImpl> old_authenticationSessions = this.authenticationSessions;
		this.authenticationSessions = authenticationSessions;
		// Only replacing the whole set goes through here; adding to or removing from the existing
		// set fires nothing from this class.
		propertyChangeSupport().firePropertyChange("authenticationSessions",
				old_authenticationSessions, authenticationSessions);
	}

	public void setId(long id) {
		this.id = id;
	}
}
