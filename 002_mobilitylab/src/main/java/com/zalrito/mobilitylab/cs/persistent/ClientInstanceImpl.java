/*
 * Persists one client instance in the client_instance table, linking it lazily to its owning
 * AuthenticationSessionImpl and optionally to an earlier ClientInstanceImpl it replaces. Both
 * links are skipped by GWT RPC, are client-transient, and their setters fire property changes with
 * the old and new values. typedAuthenticationSession lets server code reach the concrete session
 * type without an explicit cast at each call site.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.AuthenticationSession;
import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;
import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.Registrations;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gwt.user.client.rpc.GwtTransient;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Registrations({ @Registration({ PersistentImpl.class, ClientInstance.class }),
		@Registration({ ClientInstance.class }) })
@Table(name = "client_instance")
@SequenceGenerator(name = "client_instance_id_seq", sequenceName = "client_instance_id_seq", allocationSize = 1)
public class ClientInstanceImpl extends ClientInstance {
	// Starts at 0 and is filled from client_instance_id_seq on insert, or set up front by the id
	// constructor.
	protected volatile long id = 0L;
	@GwtTransient
	private AuthenticationSessionImpl authenticationSession;
	// Self-reference to the instance this one supersedes; it is null when there is none.
	@GwtTransient
	private ClientInstanceImpl replaces;

	public ClientInstanceImpl() {
		super();
	}

	// Chains to the no-argument constructor so the parent type's initialisation runs before the id
	// is set, which is useful for building a reference to an existing row by id alone.
	public ClientInstanceImpl(long id) {
		this();
		setId(id);
	}

	// Inverse of the session's clientInstances set; JsonIgnore also drops it from Jackson output,
	// so serialising an instance does not walk back into the session.
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = AuthenticationSessionImpl.class)
	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	@Association(implementationClass = AuthenticationSessionImpl.class, propertyName = "clientInstances")
	@JsonIgnore()
	public AuthenticationSession getAuthenticationSession() {
		return this.authenticationSession;
	}

	@Override
	@Id
	@GeneratedValue(generator = "client_instance_id_seq")
	@Column(name = "id", unique = true, nullable = false)
	public long getId() {
		return this.id;
	}

	// Lazy many-to-one onto the same table, forming a chain from each instance to the one before
	// it.
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = ClientInstanceImpl.class)
	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	public ClientInstance getReplaces() {
		return this.replaces;
	}

	public void setAuthenticationSession(
			AuthenticationSession authenticationSession) {
		AuthenticationSession old_authenticationSession = this.authenticationSession;
		// The cast throws ClassCastException for any session that is not an
		// AuthenticationSessionImpl.
		this.authenticationSession = (AuthenticationSessionImpl) authenticationSession;

		propertyChangeSupport().firePropertyChange("authenticationSession",
				old_authenticationSession, authenticationSession);
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setReplaces(ClientInstance replaces) {
		ClientInstance old_replaces = this.replaces;
		this.replaces = (ClientInstanceImpl) replaces;

		propertyChangeSupport().firePropertyChange("replaces", old_replaces,
				replaces);
	}

	// Returns null when no session is set; otherwise it returns the same object as
	// getAuthenticationSession, typed concretely.
	public AuthenticationSessionImpl typedAuthenticationSession() {
		return (AuthenticationSessionImpl) getAuthenticationSession();
	}

}
