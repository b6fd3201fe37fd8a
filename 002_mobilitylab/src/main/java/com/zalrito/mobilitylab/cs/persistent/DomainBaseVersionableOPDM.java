package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;

import javax.persistence.MappedSuperclass;

/**
 * An abstract class for any domain entities that need to be synchronized with an OPDM server.
 * 
 * @param <T>
 */
@MappedSuperclass
@ObjectPermissions(create = @Permission(access = AccessLevel.EVERYONE),read = @Permission(access = AccessLevel.EVERYONE),write = @Permission(access = AccessLevel.EVERYONE),delete = @Permission(access = AccessLevel.EVERYONE))
public abstract class DomainBaseVersionableOPDM<T extends DomainBaseVersionableOPDM>
		extends DomainBaseVersionable<T> {

	private static final long serialVersionUID = -8999025643635956208L;
	/**
	 * Null means no OPDM id is set. providePrimitiveOpdmId turns that into -1.
	 */
	private Integer opdmID;

	private Boolean opdmSynchronized;

	/**
	 * @return the opdmID
	 */
	public Integer getOpdmID() {
		return this.opdmID;
	}

	/**
	 * @param opdmID
	 *            the opdmID to set
	 */
	public void setOpdmID(Integer opdmID) {
		// Like the other setters, this fires a change event with the old and new values.
		Integer old_opdmID = this.opdmID;
		this.opdmID = opdmID;
		propertyChangeSupport().firePropertyChange("opdmID", old_opdmID,
				opdmID);
	}

	/**
	 * @return the opdmSynchronized
	 */
	public Boolean getOpdmSynchronized() {
		return this.opdmSynchronized;
	}

	/**
	 * @param opdmSynchronized
	 *            the opdmSynchronized to set
	 */
	public void setOpdmSynchronized(Boolean opdmSynchronized) {
		Boolean old_opdmSynchronized = this.opdmSynchronized;
		this.opdmSynchronized = opdmSynchronized;
		propertyChangeSupport().firePropertyChange("opdmSynchronized",
				old_opdmSynchronized, opdmSynchronized);
	}

	/// PROVIDE METHODS //////////////////////////////////////////////////////////

	/**
	 * @return the opdmID, or -1 if unset
	 */
	public int providePrimitiveOpdmId() {
		// Returns -1 rather than unboxing a null, which would throw.
		return this.opdmID == null ? -1 : this.opdmID;
	}

	/**
	 * @return the opdmSynchronized flag, false if unset
	 */
	public boolean providePrimitiveOpdmSynchronized() {
		// An unset flag reads as false, so unsynchronized and unknown are treated alike.
		return this.opdmSynchronized == null ? false : this.opdmSynchronized;
	}
}
