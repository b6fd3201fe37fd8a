/*
 * Stores a user's serialized token JSON and user id as an entity, with links to that user's
 * authentication sessions. Claims are not kept in separate fields. Every claim read goes through
 * provideJwtTokenObject, which parses the stored string again each time, so jwtToken must hold
 * valid JSON before any provide method or asGssoIdData is called. Setters fire property changes,
 * except setId.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domain.DomainTransformPropagation;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.FormatBuilder;

import elemental.json.Json;
import elemental.json.JsonObject;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Table(name = "ertGssoUser")
@Entity
@SequenceGenerator(allocationSize = 1, name = "ertGssoUser_id_seq", sequenceName = "ertGssoUser_id_seq")
@Bean
@DomainTransformPropagation(value=DomainTransformPropagation.PropagationType.NON_PERSISTENT)
public class ErtGssoUser extends cc.alcina.framework.common.client.logic.domain.Entity<ErtGssoUser> {
	
	/**
	 * Read-only view of a parsed token. Parsing happens once in the constructor, so malformed JSON
	 * fails there, and each getter reads one named claim, such as sub for the user id.
	 */
	public static class JwtToken {
		
		private JsonObject jsonToken;

		public JwtToken(String serializedToken) {
			this.jsonToken = Json.parse(serializedToken);
		}

		public String getAccessToken() {
			return this.jsonToken.getString("access_token");
		}

		public String getEmail() {
			return this.jsonToken.getString("email");
		}

		public String getFirstName() {
			return this.jsonToken.getString("given_name");
		}

		public String getLastName() {
			return this.jsonToken.getString("family_name");
		}

		public String getSession() {
			return this.jsonToken.getString("session");
		}

		public Date getStartDate() {
			// auth_time counts seconds since the epoch. It is cast to long, which drops any
			// fraction, and then scaled to milliseconds, so 1.5 becomes 1 and then 1000 ms.
			return new Date((long) this.jsonToken.getNumber("auth_time") * 1000L);
		}

		public String getUserId() {
			return this.jsonToken.getString("sub");
		}
	}  
	
	private String jwtToken;
	private String userId;
	protected volatile long id = 0;
	/**
	 * Starts as an empty LiSet and is the inverse side of the gssoUser property on
	 * AuthenticationSessionImpl.
	 */
	private Set<AuthenticationSessionImpl> authenticationSessions = new LiSet<>();
	
	  
	/**
	 * Copies the email and subject claims into a plain holder. Each of the two
	 * provideJwtTokenObject calls parses the token again.
	 */
	public GssoIdData asGssoIdData(){
		GssoIdData gid = new GssoIdData();
		gid.userEmail=provideJwtTokenObject().getEmail();
		gid.userId=provideJwtTokenObject().getUserId();
		return gid;
	}

	@OneToMany(mappedBy = "gssoUser", targetEntity=AuthenticationSessionImpl.class)
	@Association(implementationClass = AuthenticationSessionImpl.class, propertyName = "gssoUser")
	public Set<AuthenticationSessionImpl> getAuthenticationSessions() {
		return this.authenticationSessions;
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "ertGssoUser_id_seq")
	public long getId() {
		return this.id;
	}

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getJwtToken() {
		return this.jwtToken;
	}

	public String getUserId() {
		return this.userId;
	}

	public String provideEmail() {
		return provideJwtTokenObject().getEmail();
	}

	public JwtToken provideJwtTokenObject() {
		return new JwtToken(getJwtToken());
	}

	/**
	 * Joins the given and family names with a single space, appending only the parts that are not
	 * blank. It falls back to a fixed message when neither part was added.
	 */
	public String provideName() {
		FormatBuilder fb = new FormatBuilder();
		fb.separator(" ");
		JwtToken t = provideJwtTokenObject();
		fb.appendIfNotBlank( t.getFirstName(), t.getLastName());
		fb.appendIfBuilderEmpty("No first/last name");
		return fb.toString();
	}

	public void setAuthenticationSessions(Set<AuthenticationSessionImpl> newValue) {
		Set<AuthenticationSessionImpl> old_authenticationSessions = this.authenticationSessions;
		this.authenticationSessions = newValue;
		propertyChangeSupport().firePropertyChange("authenticationSessions", old_authenticationSessions, newValue);
	}

	/**
	 * Unlike the other setters, this fires no change event.
	 */
	public void setId(long newValue) {
		this.id = (newValue);
	}

	public void setJwtToken(String newValue) {
		String old_jwtToken = this.jwtToken;
		this.jwtToken = newValue;
		propertyChangeSupport().firePropertyChange("jwtToken", old_jwtToken, newValue);
	}

	public void setUserId(String newValue) {
		String old_userId = this.userId;
		this.userId = newValue;
		propertyChangeSupport().firePropertyChange("userId", old_userId, newValue);
	}
}
