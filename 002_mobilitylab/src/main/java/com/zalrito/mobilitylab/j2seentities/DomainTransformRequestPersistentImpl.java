package com.zalrito.mobilitylab.j2seentities;

import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;
import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.transform.DomainTransformRequestPersistent;

import com.zalrito.mobilitylab.cs.persistent.ClientInstanceImpl;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * A stored transform request: the client instance that sent it (clientinstance_id) and its unique
 * chunk uuid (chunk_uuid, see MbexDbUpdate01). Its events (DomainTransformEventPersistentImpl)
 * own the link (domainTransformRequestPersistent_id); getEvents() is not mapped and is filled by
 * whoever loads them. Registered both as the PersistentImpl and as the
 * DomainTransformRequestPersistent implementation.
 */
@Entity
@Table(name = "domain_transform_request")
@SequenceGenerator(name = "domain_transform_request_id_seq", sequenceName = "domain_transform_request_id_seq", allocationSize = 1)
@Registration({ PersistentImpl.class, DomainTransformRequestPersistent.class })
public class DomainTransformRequestPersistentImpl extends DomainTransformRequestPersistent {
	@Override
	@Column(name = "chunk_uuid")
	public String getChunkUuidString() {
		return super.getChunkUuidString();
	}

	@Override
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = ClientInstanceImpl.class)
	public ClientInstance getClientInstance() {
		return super.getClientInstance();
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "domain_transform_request_id_seq")
	public long getId() {
		return super.getId();
	}

	@Override
	public void setId(long id) {
		super.setId(id);
	}
}
