/*
 * JPA mapping for the local_db_property table that supplies the id and value column mappings for
 * fields held by LocalDbPropertyBase, and registers itself as that base's persistent
 * implementation.
 */
package com.zalrito.mobilitylab.entityaccess;

import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.LocalDbPropertyBase;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@SequenceGenerator(
	name = "local_db_property_id_seq",
	sequenceName = "local_db_property_id_seq",
	allocationSize = 1)
@Table(name = "local_db_property")
@Registration({ PersistentImpl.class, LocalDbPropertyBase.class })
public class LocalDbProperty extends LocalDbPropertyBase {
	// Ids come from the named sequence; with allocationSize 1 each insert takes the next sequence
	// value, with no block of ids reserved ahead.
	@Id
	@GeneratedValue(generator = "local_db_property_id_seq")
	public long getId() {
		return this.id;
	}

	// Mapped as unbounded text through Hibernate's TextType rather than as a length-limited
	// column.
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getPropertyValue() {
		return this.propertyValue;
	}

	public void setId(long id) {
		this.id = id;
	}
}
