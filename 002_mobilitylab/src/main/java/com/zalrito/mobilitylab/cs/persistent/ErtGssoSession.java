/*
 * Persistent entity, stored in table ertGssoSession, that pairs an authentication session id with
 * a JWT string. The two data setters fire property-change events carrying the old and new values,
 * while setId fires none, and new ids come from a database sequence.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domain.DomainTransformPersistable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Table(name = "ertGssoSession")
@Entity
@SequenceGenerator(name = "ertGssoSession_id_seq", sequenceName = "ertGssoSession_id_seq", allocationSize = 1)
@DomainTransformPersistable
public class ErtGssoSession extends cc.alcina.framework.common.client.logic.domain.Entity<ErtGssoSession> {
	@Column(name = "authenticationSession_id")
	public long getAuthenticationSessionId() {
		return this.authenticationSessionId;
	}

	/**
	 * Ids are drawn one at a time from ertGssoSession_id_seq, since allocationSize is 1; an
	 * instance that has not been saved reports the field's initial 0.
	 */
	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "ertGssoSession_id_seq")
	public long getId() {
		return this.id;
	}

	/**
	 * Mapped as a large object with Hibernate's string-CLOB type rather than as an ordinary string
	 * column.
	 */
	@Lob
	@Type(type = "org.hibernate.type.StringClobType")
	public String getJwtToken() {
		return this.jwtToken;
	}

	public void setAuthenticationSessionId(long authenticationSessionId) {
		// The old value is boxed to Long so firePropertyChange receives objects, and the event
		// fires only after the field holds the new value, so a listener calling the getter sees
		// the update.
		Long old_authenticationSessionId = this.authenticationSessionId;
		this.authenticationSessionId = authenticationSessionId;
		propertyChangeSupport().firePropertyChange("authenticationSessionId", old_authenticationSessionId,
				authenticationSessionId);
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setJwtToken(String jwtToken) {
		String old_jwtToken = this.jwtToken;
		this.jwtToken = jwtToken;
		propertyChangeSupport().firePropertyChange("jwtToken", old_jwtToken, jwtToken);
	}

	private long authenticationSessionId;
	private String jwtToken;
	protected volatile long id = 0;
}
