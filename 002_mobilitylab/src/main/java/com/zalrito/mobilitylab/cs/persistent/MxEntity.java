/*
 * Base mapped superclass for versioned entities that replaces hard deletion with a nullable
 * deleted flag unless the static useDomainDeletion switch is on. delete() sets that flag inside a
 * LooseContext frame keyed CONTEXT_IN_DELETION, while deleteCascadeChildren() sets it server-side
 * and logs a line. The provide* helpers read the Boolean fields with null treated as false, or as
 * -1 for the OPDM id. It also adds display and permission metadata for the id and last-modified
 * date, an id that falls back to the local id, and in-memory OPDM id and sync fields.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domain.VersionableEntity;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.PropertyEnum;
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.HasDisplayName;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.widget.BoundSuggestOracleResponseType;

import com.google.common.base.Preconditions;
import com.google.gwt.core.client.GWT;

import java.util.Date;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.slf4j.LoggerFactory;

@MappedSuperclass
public abstract class MxEntity<E extends MxEntity> extends VersionableEntity<E> implements HasDisplayName, BoundSuggestOracleResponseType {
	/**
	 * Keys are prefixed with the class's fully qualified name so they stay distinct from context
	 * keys defined elsewhere.
	 */
	public static final transient String CONTEXT_IN_DELETION = MxEntity.class .getName() + ".CONTEXT_IN_DELETION";

	public static final transient String CONTEXT_PROJECT_DELETED_OBJECTS = MxEntity.class.getName()
			+ ".CONTEXT_PROJECT_DELETED_OBJECTS";

	public static final transient String SUGGESTOR_HINT_EXCLUDE_LOCKED = MxEntity.class.getName()
			+ ".SUGGESTOR_HINT_EXCLUDE_LOCKED";

	/**
	 * Static and mutable, so one assignment switches the behaviour of delete() for every subclass
	 * at once.
	 */
	public static transient boolean useDomainDeletion = false;

	public enum Property implements PropertyEnum {
		deleted
	};

	private Boolean deleted;

	/**
	 * Unless domain deletion is in use, marks the entity as deleted (within the
	 * in-deletion context) rather than removing it
	 */
	@Override
	public void delete() {
		if (useDomainDeletion) {
			super.delete();
		} else {
			try {
				// Pushed before setDeleted so code reacting to the change can see the in-deletion
				// flag. The finally pops it even if setDeleted throws, leaving the context as it
				// was.
				LooseContext.pushWithTrue(CONTEXT_IN_DELETION);
				setDeleted(true);
			} finally {
				LooseContext.pop();
			}
		}
	}

	public void deleteCascadeChildren() {
		// Throws IllegalStateException in GWT client code. Unlike delete(), this path ignores
		// useDomainDeletion and pushes no context.
		Preconditions.checkState(!GWT.isClient());
		if (!CommonUtils.bv(getDeleted())) {
			LoggerFactory.getLogger(MxEntity.class).info("Deleting (cascade children): {}", toLocator());
			setDeleted(true);
		}
	}

	@Display(name = "Deleted", orderingHint = 996)
	public Boolean getDeleted() {
		return this.deleted;
	}

	@Display(name = "Id", orderingHint = -1)
	@Transient
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_ANY))
	@Custom(customiserClass = ModelPlaceCustomiser.class)
	@Override
	public long getId() {
		return id;
	}

	@Override
	@Display(name = "Last modified", orderingHint = 999, visible = @Permission(access = AccessLevel.EVERYONE))
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ROOT))
	public Date getLastModificationDate() {
		return super.getLastModificationDate();
	}

	public boolean provideDeleted() {
		// A null flag counts as not deleted, which also avoids unboxing null on the return below.
		if (deleted == null) {
			return false;
		}
		return deleted;
	}

	public long provideIdOrLocalId() {
		// Id 0 falls back to the local id: id 0 with local id 7 gives 7, while id 42 gives 42
		// whatever the local id.
		if (getId() == 0) {
			return getLocalId();
		} else {
			return getId();
		}
	}

	public boolean provideNotDeleted() {
		return !provideDeleted();
	}

	public void setDeleted(Boolean deleted) {
		Boolean old_deleted = this.deleted;
		this.deleted = deleted;
		propertyChangeSupport().firePropertyChange("deleted", old_deleted, deleted);
	}

	/**
	 * Id on the OPDM server and whether the object was sent there: set by the OPDM
	 * synchronisation of studies, subjects, sessions and trials. Kept in memory only, as the
	 * local transform replay drops opdm properties (MobilityLabRcpDteReplayWorker).
	 */
	private transient Integer opdmID;

	private transient Boolean opdmSynchronized;

	/**
	 * The OPDM id, -1 while unset.
	 */
	public int providePrimitiveOpdmId() {
		return this.opdmID == null ? -1 : this.opdmID;
	}

	public boolean providePrimitiveOpdmSynchronized() {
		// The short-circuit keeps a null flag from being unboxed and reports it as false.
		return this.opdmSynchronized != null && this.opdmSynchronized;
	}

	public void setOpdmID(Integer opdmID) {
		this.opdmID = opdmID;
	}

	public void setOpdmSynchronized(Boolean opdmSynchronized) {
		this.opdmSynchronized = opdmSynchronized;
	}

	public String toSuggestionString() {
		return displayName();
	}
}
