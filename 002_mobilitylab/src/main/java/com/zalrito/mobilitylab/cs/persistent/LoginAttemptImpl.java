/*
 * Maps login attempts onto the loginattempt table, taking ids from loginattempt_id_seq one at a
 * time and storing the user agent in an unbounded text column.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.LoginAttempt;
import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.Registrations;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * Registered under two keys: the pair PersistentImpl with LoginAttempt, and LoginAttempt alone.
 */
@Table(name = "loginattempt")
@Entity
@SequenceGenerator(allocationSize = 1, name = "loginattempt_id_seq", sequenceName = "loginattempt_id_seq")
@Registrations({
		@Registration({ PersistentImpl.class, LoginAttempt.class }),
		@Registration(LoginAttempt.class) })
public class LoginAttemptImpl extends LoginAttempt {
	protected volatile long id = 0;

	public LoginAttemptImpl() {
	}

	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "loginattempt_id_seq")
	public long getId() {
		return this.id;
	}

	// Overridden only to attach the text-column mapping to the inherited value.
	@Override
	@Lob()
	@Type(type = "org.hibernate.type.TextType")
	public String getUserAgent() {
		return super.getUserAgent();
	}

	// Assigns directly. JPA sets the id from the sequence on save, and it is 0 before then.
	public void setId(long id) {
		this.id = id;
	}
}
