package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.ClassRef;
import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.reflection.Registration;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Persistent ClassRef: one row per domain class, referred to by the object and value class of
 * each persisted DomainTransformEvent (DomainTransformEventPersistentImpl).
 */
@Table(name = "classref")
@Registration({ PersistentImpl.class, ClassRef.class })
@Entity
@SequenceGenerator(name = "classref_id_seq", sequenceName = "classref_id_seq", allocationSize = 1)
public class ClassRefImpl extends ClassRef {
	protected volatile long id = 0;

	@Id
	@GeneratedValue(generator = "classref_id_seq")
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
