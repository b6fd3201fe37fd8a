/*
 * Maps one attribute of an authentication session to the authenticationSessionAttribute table,
 * with the JPA annotations placed on the getters so the persistence provider reads and writes
 * through these accessors. Each row holds a sequence-generated id, a lazily loaded link back to
 * its owning AuthenticationSessionImpl, and the serialized value inherited from the parent type,
 * stored as a text column. The registrations list this class against both PersistentImpl and
 * AuthenticationSessionAttribute.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.AuthenticationSession;
import cc.alcina.framework.common.client.logic.domaintransform.AuthenticationSessionAttribute;
import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.Registrations;

import com.google.gwt.user.client.rpc.GwtTransient;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Registrations({ @Registration({ PersistentImpl.class,
		AuthenticationSessionAttribute.class }), @Registration({
		AuthenticationSessionAttribute.class }) })
@SequenceGenerator(name = "authenticationSessionAttribute_id_seq", sequenceName = "authenticationSessionAttribute_id_seq", allocationSize = 1)
@Entity
@Table(name = "authenticationSessionAttribute")
public class AuthenticationSessionAttributeImpl extends
		AuthenticationSessionAttribute {
	// GwtTransient keeps the owning session out of GWT RPC serialization, so it is not sent along
	// with the attribute.
	@GwtTransient
	private AuthenticationSessionImpl authenticationSession;
	// Starts at 0 and receives a value from the sequence on insert; allocationSize 1 on the
	// generator means ids are drawn one at a time instead of in pre-allocated blocks.
	protected volatile long id = 0L;

	public AuthenticationSessionAttributeImpl() {
	}

	// Lazy many-to-one whose inverse side is the attributes set of AuthenticationSessionImpl; it
	// is also marked transient in the client context.
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = AuthenticationSessionImpl.class)
	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	@Association(implementationClass = AuthenticationSessionImpl.class, propertyName = "attributes")
	@Override
	public AuthenticationSession getAuthenticationSession() {
		return this.authenticationSession;
	}

	@Id
	@GeneratedValue(generator = "authenticationSessionAttribute_id_seq")
	@Column(name = "id", unique = true, nullable = false)
	public long getId() {
		return this.id;
	}

	// Overridden only so the inherited value can carry the Lob and TextType mapping, which stores
	// it as a text column instead of a length-limited one.
	@Lob()
	@Type(type = "org.hibernate.type.TextType")
	public String getSerializedValue() {
		return super.getSerializedValue();
	}

	public void setAuthenticationSession(
			AuthenticationSession authenticationSession) {
		// The cast makes any AuthenticationSession that is not an AuthenticationSessionImpl throw
		// ClassCastException, while null passes through.
		this.authenticationSession = (AuthenticationSessionImpl) authenticationSession;
	}

	public void setId(long id) {
		this.id = id;
	}

	
}
