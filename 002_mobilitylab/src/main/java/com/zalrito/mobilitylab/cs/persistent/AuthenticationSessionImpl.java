/*
 * Persists an authentication session in the authenticationsession table and links it to its user,
 * an ErtGssoUser, an IidImpl, and two child sets: its attributes and its client instances. Most
 * identity and token fields are kept out of GWT RPC and marked transient in the client context, so
 * they stay on the server side. Each setter except setId fires a property change carrying the old
 * and new values, so listeners see every reassignment of these fields. The JPA mapping sits on the
 * getters, and the setters cast interface arguments to the concrete entity types.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.AuthenticationSession;
import cc.alcina.framework.common.client.logic.domaintransform.Iid;
import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.Registrations;

import com.zalrito.mobilitylab.cs.auth.AppState;
import com.google.gwt.user.client.rpc.GwtTransient;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.Type;

@Entity
@Registrations({ @Registration({ PersistentImpl.class,
		AuthenticationSession.class }), @Registration({ AuthenticationSession.class }) })
@Table(name = "authenticationsession")
@SequenceGenerator(name = "authenticationsession_id_seq", sequenceName = "authenticationsession_id_seq", allocationSize = 1)
public class AuthenticationSessionImpl extends AuthenticationSession {
	// Starts at 0 and gets its value from the authenticationsession_id_seq sequence on insert;
	// allocationSize 1 draws ids one at a time.
	protected volatile long id = 0L;
	private MobilityLabUser user;
	private Set<AuthenticationSessionAttributeImpl> attributes;
	private ErtGssoUser gssoUser;
	// This field and the GwtTransient fields below it are skipped by GWT RPC serialization, so a
	// client-side copy arrives without them.
	@GwtTransient
	private IidImpl iid;
	@GwtTransient
	private String gssoSession;

	@GwtTransient
	private String idToken;
	@GwtTransient
	private String email;
	@GwtTransient
	private String gssoUserId;
	@GwtTransient
	private AppState.App app;
	private Set<ClientInstanceImpl> clientInstances;

	
	// Both child sets start as empty LiSet instances, so callers can add to them before any setter
	// runs; they are null only if a setter is handed null.
	public AuthenticationSessionImpl() {
		this.attributes = new LiSet<AuthenticationSessionAttributeImpl>();
		this.clientInstances = new LiSet<ClientInstanceImpl>();
	}

	// App state is client-transient and has no column mapping, so it appears only through these
	// accessors.
	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	public AppState.App getApp() {
		return this.app;
	}

	// Inverse side of the one-to-many: mappedBy names the authenticationSession property on the
	// attribute, so the attribute row owns the foreign key, and changing this set alone does not
	// move a row to another session.
	@OneToMany(mappedBy = "authenticationSession", targetEntity = AuthenticationSessionAttributeImpl.class)
	@Association(propertyName = "authenticationSession", implementationClass = AuthenticationSessionAttributeImpl.class)
	public Set<AuthenticationSessionAttributeImpl> getAttributes() {
		return this.attributes;
	}

	// Same inverse mapping as the attributes set, with the foreign key owned by each
	// ClientInstanceImpl.
	@OneToMany(mappedBy = "authenticationSession", targetEntity = ClientInstanceImpl.class)
	@Association(propertyName = "authenticationSession", implementationClass = ClientInstanceImpl.class)
	public Set<ClientInstanceImpl> getClientInstances() {
		return this.clientInstances;
	}

	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	public String getEmail() {
		return email;
	}

	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	public String getGssoSession() {
		return gssoSession;
	}

	// Lazy many-to-one to ErtGssoUser whose inverse is that user's authenticationSessions; it is
	// client-transient, so it is not exposed on the client.
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = ErtGssoUser.class)
	@Association(propertyName = "authenticationSessions", implementationClass = ErtGssoUser.class)
	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	public ErtGssoUser getGssoUser() {
		return gssoUser;
	}

	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	public String getGssoUserId() {
		return this.gssoUserId;
	}

	@Id
	@GeneratedValue(generator = "authenticationsession_id_seq")
	@Column(name = "id", unique = true, nullable = false)
	public long getId() {
		return this.id;
	}

	// The ID token is stored as a text Lob, so its length is not limited by a column size.
	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	@Lob()
	@Type(type = "org.hibernate.type.TextType")
	public String getIdToken() {
		return idToken;
	}

	// Lazy link to the IidImpl whose authenticationSessions set holds this session.
	@Association(propertyName = "authenticationSessions", implementationClass = IidImpl.class)

	@ManyToOne(fetch = FetchType.LAZY, targetEntity = IidImpl.class)
	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	public Iid getIid() {
		return iid;
	}
	
	// Eagerly fetched by default as a many-to-one; XmlTransient leaves the user out of JAXB XML
	// binding.
	@ManyToOne(targetEntity = MobilityLabUser.class)
	@XmlTransient
	public IUser getUser() {
		return user;
	}

	public void setApp(AppState.App app) {
		AppState.App old_app = this.app;
		this.app = app;

		// The old value is captured before assignment so listeners receive both the previous and
		// the new app.
		propertyChangeSupport().firePropertyChange("app", old_app, app);
	}

	public void setAttributes(Set<AuthenticationSessionAttributeImpl> attributes) {
		Set<AuthenticationSessionAttributeImpl> old_attributes = this.attributes;
		this.attributes = attributes;

		propertyChangeSupport().firePropertyChange("attributes", old_attributes,
				attributes);
	}

	public void setClientInstances(Set<ClientInstanceImpl> clientInstances) {
		Set<ClientInstanceImpl> old_clientInstances = this.clientInstances;
		this.clientInstances = clientInstances;

		propertyChangeSupport().firePropertyChange("clientInstances",
				old_clientInstances, clientInstances);
	}

	public void setEmail(String email) {
		String old_email = this.email;
		this.email = email;

		propertyChangeSupport().firePropertyChange("email", old_email, email);
	}

	public void setGssoSession(String gssoSession) {
		String old_gssoSession = this.gssoSession;
		this.gssoSession = gssoSession;

		propertyChangeSupport().firePropertyChange("gssoSession",
				old_gssoSession, gssoSession);
	}

	public void setGssoUser(ErtGssoUser gssoUser) {
		ErtGssoUser old_gssoUser = this.gssoUser;
		this.gssoUser = gssoUser;

		propertyChangeSupport().firePropertyChange("gssoUser", old_gssoUser,
				gssoUser);
	}

	public void setGssoUserId(String gssoUserId) {
		String old_gssoUserId = this.gssoUserId;
		this.gssoUserId = gssoUserId;

		propertyChangeSupport().firePropertyChange("gssoUserId",
				old_gssoUserId, gssoUserId);
	}

	// Unlike the other setters, setId fires no property change.
	public void setId(long id) {
		this.id = id;
	}

	public void setIdToken(String idToken) {
		String old_idToken = this.idToken;
		this.idToken = idToken;

		propertyChangeSupport().firePropertyChange("idToken", old_idToken,
				idToken);
	}

	public void setIid(Iid iid) {
		Iid old_iid = this.iid;
		// The cast rejects any Iid other than an IidImpl with ClassCastException; the event still
		// reports the argument as passed.
		this.iid = (IidImpl) iid;

		propertyChangeSupport().firePropertyChange("iid", old_iid, iid);
	}

	public void setUser(IUser user) {
		IUser old_user = this.user;
		// Same cast rule as setIid: only a MobilityLabUser or null is accepted.
		this.user = (MobilityLabUser) user;

		propertyChangeSupport().firePropertyChange("user", old_user, user);
	}

}
