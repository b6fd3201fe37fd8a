/*
 * Extends the entity base with creation and last-modification dates and users, plus a nullable
 * deleted flag. The object-level permissions let everyone create, read, write and delete, while
 * the last-modification date can be written only at ROOT level. The two user setters cast their
 * IUser argument to MobilityLabUser, so any other IUser implementation fails with a
 * ClassCastException. Of the setters here, only setDeleted fires a property change event; the
 * audit setters assign silently. The provide method turns the nullable flag into a plain boolean
 * for callers.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.permissions.IVersionable;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.logic.reflection.SyntheticGetter;
import cc.alcina.framework.gwt.client.gwittir.HasGeneratedDisplayName;
import cc.alcina.framework.gwt.client.gwittir.customiser.RenderedLabelCustomiser;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;

/**
 * A Persistent hibernate-mapped entity with creation and modification
 * tracking and a deleted flag.
 * 
 * @param <T>
 *            The subclass type
 */
@MappedSuperclass
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@ObjectPermissions(create = @Permission(access = AccessLevel.EVERYONE), read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.EVERYONE), delete = @Permission(access = AccessLevel.EVERYONE))
public abstract class DomainBaseVersionable<T extends DomainBaseVersionable>
		extends DomainBase<T> implements IVersionable, HasGeneratedDisplayName {

	private static final long serialVersionUID = -4156294367840945116L;

	/**
	 * Shared formatters: the first gives year, month and day, then a hyphen, then hour, minute and
	 * second; the second gives a dashed year-month-day form.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
	public static SimpleDateFormat javaScriptDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Audit fields are typed to the concrete user entity so the ManyToOne mappings can target
	 * MobilityLabUser, even though the accessors expose IUser.
	 */
	private Date lastModificationDate;

	private MobilityLabUser lastModificationUser;

	private Date creationDate;

	private MobilityLabUser creationUser;

	/**
	 * Boxed so that null means never set; provideDeleted reads null as false.
	 */
	private java.lang.Boolean deleted;

	/**
	 * @return the persistent id if assigned, otherwise the local id
	 */
	@Transient
	@SyntheticGetter
	public long getIdOrLocalId() {
		// Uses the persistent id once it is positive, otherwise falls back to the local id; for
		// example id 0 with local id 5 yields 5.
		return getId() > 0 ? getId() : getLocalId();
	}

	public Date getCreationDate() {
		return this.creationDate;
	}

	/**
	 * Lazily loaded link through the creation_user_id column, with no cascade; ordering hints 997,
	 * 998 and 999 place created by, last modified by and last modified in that order.
	 */
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = MobilityLabUser.class)
	@JoinColumn(name = "creation_user_id")
	@Display(name = "Created by", orderingHint = 997)
	@Custom(customiserClass = RenderedLabelCustomiser.class)
	@XmlElement(type = MobilityLabUser.class)
	public IUser getCreationUser() {
		return this.creationUser;
	}

	/**
	 * Anyone may read this date, but only ROOT access may write it.
	 */
	@Display(name = "Last modified", orderingHint = 999)
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ROOT))
	public Date getLastModificationDate() {
		return this.lastModificationDate;
	}

	/**
	 * Unlike the creation user, this link cascades persist and merge, so saving the entity also
	 * saves or merges a new or detached modifying user.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE }, fetch = FetchType.LAZY, targetEntity = MobilityLabUser.class)
	@JoinColumn(name = "modification_user_id")
	@Display(name = "Last modified by", orderingHint = 998)
	@Custom(customiserClass = RenderedLabelCustomiser.class)
	@XmlElement(type = MobilityLabUser.class)
	public IUser getLastModificationUser() {
		return this.lastModificationUser;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setCreationUser(IUser creationUser) {
		// The cast requires a MobilityLabUser or null; null passes the cast unchanged.
		this.creationUser = (MobilityLabUser) creationUser;
	}

	public void setLastModificationDate(Date lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}

	public void setLastModificationUser(IUser lastModificationUser) {
		this.lastModificationUser = (MobilityLabUser) lastModificationUser;
	}

	/**
	 * @return the deleted
	 */
	public java.lang.Boolean getDeleted() {
		return this.deleted;
	}

	/**
	 * @param deleted
	 */
	public void setDeleted(java.lang.Boolean deleted) {
		// Keeps the previous value so listeners receive both old and new values;
		// firePropertyChange sends no event when they are equal.
		java.lang.Boolean old_deleted = this.deleted;
		this.deleted = deleted;
		propertyChangeSupport().firePropertyChange("deleted", old_deleted,
				deleted);
	}

	// / PROVIDED METHODS ////////////////////////////////////////////////////

	/**
	 * @return the deleted flag, false if unset
	 */
	public boolean provideDeleted() {
		// Collapses the three-state Boolean to two states, treating null as not deleted.
		if (this.deleted == null) {
			return false;
		} else {
			return this.deleted;
		}
	}
}
