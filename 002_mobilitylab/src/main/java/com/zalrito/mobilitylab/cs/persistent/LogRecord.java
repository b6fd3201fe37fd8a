/*
 * Maps a log entry onto the logging table and also serves as a search result row for grids. User
 * identity appears three ways. userId reads user_id and is shown in grids as a username found
 * through a domain lookup. user is a many-to-one that is kept out of grids and GWT transport.
 * userName is an unpersisted display value that callers fill in. Display hints order Date, Key and
 * User as 10, 20 and 30.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.log.ILogRecord;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.publication.grid.GridFormatAnnotation;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.gwittir.customiser.ExpandableLabelCustomiser;

import com.google.gwt.user.client.rpc.GwtTransient;
import com.totsp.gwittir.client.ui.Renderer;

import java.util.Date;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

/**
 * Only root may create or delete entries and admins may write. Reading is declared with admin
 * access and the rule RULE_SEARCH_AUDIT_LOGS.
 */
@Entity
@Table(name = "logging")
@Bean
@SequenceGenerator(allocationSize = 1, name = "logging_id_seq", sequenceName = "logging_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ROOT), read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_SEARCH_AUDIT_LOGS"), write = @Permission(access = AccessLevel.ADMIN), delete = @Permission(access = AccessLevel.ROOT))
public class LogRecord extends cc.alcina.framework.common.client.logic.domain.Entity
		implements SearchResult, ILogRecord {
	/**
	 * Empty marker given as the grid renderer class for createdOn; it has no members of its own.
	 */
	public interface ISO_8601_DateRendererMarker {
	}

	@Registration(UserIdUsernameRenderer.class)
	public static class UserIdUsernameRenderer implements Renderer<Long, String> {
		@Override
		public String render(Long o) {
			// Finds the id as a MobilityLabUser in the domain. A missing user, or one whose
			// getUserName returns null, yields "(no user)", because Optional.map turns a null
			// result into an empty value. For example, an id with no matching user renders as (no
			// user).
			return Optional
					.ofNullable(
							Domain.find(MobilityLabUser.class, CommonUtils.lv(o)))
					.map(MobilityLabUser::getUserName).orElse("(no user)");
		}
	}

	private Date createdOn;

	private String text;

	private Long userId;

	private String componentKey;

	private String ipAddress;

	private String host;

	private String data;

	private Long clientInstanceId;

	protected volatile long id = 0;

	@GwtTransient
	private MobilityLabUser user;

	private String userName;

	public LogRecord() {
	}

	/**
	 * Sets only the id and leaves every other property null.
	 */
	public LogRecord(long id) {
		this.id = id;
	}

	/**
	 * Fills the five core fields, while ipAddress, host, data, clientInstanceId, user and userName
	 * stay null.
	 */
	public LogRecord(long id, Date createdOn, String text, Long userId,
			String componentKey) {
		this.id = id;
		this.createdOn = createdOn;
		this.text = text;
		this.userId = userId;
		this.componentKey = componentKey;
	}

	public Long getClientInstanceId() {
		return clientInstanceId;
	}

	@Column(name = "component_key")
	@Display(name = "Key", orderingHint = 20)
	public String getComponentKey() {
		return this.componentKey;
	}

	/**
	 * Stored as a SQL timestamp in created_on, and shown first both in display ordering and in
	 * grid order.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "created_on", length = 29)
	@Display(name = "Date", orderingHint = 10)
	@GridFormatAnnotation(rendererClass = ISO_8601_DateRendererMarker.class, order = 10)
	public Date getCreatedOn() {
		return this.createdOn;
	}

	/**
	 * Unbounded text column that is left out of grid output.
	 */
	@Lob()
	@Type(type = "org.hibernate.type.TextType")
	@GridFormatAnnotation(omit = true)
	public String getData() {
		return this.data;
	}

	public String getHost() {
		return host;
	}

	/**
	 * Ids come from logging_id_seq one at a time, and the column is declared unique and non-null.
	 */
	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "logging_id_seq")
	public long getId() {
		return this.id;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * Unbounded text column, shown through the expandable label customiser.
	 */
	@Column(name = "text")
	@Display(name = "Text")
	@Custom(customiserClass = ExpandableLabelCustomiser.class)
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getText() {
		return text;
	}

	/**
	 * Transient for the framework and omitted from grids. GWT RPC also skips the field, so on a
	 * client copy user identity comes only through userId and userName.
	 */
	@GridFormatAnnotation(omit = true)
	@ManyToOne
	@AlcinaTransient
	public MobilityLabUser getUser() {
		return this.user;
	}

	/**
	 * Mapped read-only, because insertable and updatable are false. Hibernate never writes user_id
	 * from this property, so setUserId changes only the in-memory value.
	 */
	@GridFormatAnnotation(rendererClass = UserIdUsernameRenderer.class)
	@Column(name = "user_id", insertable = false, updatable = false)
	public Long getUserId() {
		return this.userId;
	}

	/**
	 * Not persisted. It stays null unless a caller sets it, and it backs the User display column
	 * at hint 30.
	 */
	@GridFormatAnnotation(omit = true)
	@Transient
	@Display(name = "User", orderingHint = 30)
	public String getUserName() {
		return userName;
	}

	public void setClientInstanceId(Long clientInstanceId) {
		this.clientInstanceId = clientInstanceId;
	}

	public void setComponentKey(String componentKey) {
		this.componentKey = componentKey;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUser(MobilityLabUser user) {
		this.user = user;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
