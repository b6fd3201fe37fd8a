/*
 * Maps a publication record to the publication table, extending the framework's Publication with a
 * generated id, an owning MobilityLabUser and an optional link to an earlier PublicationImpl. The
 * getters that only call super exist to attach mapping annotations, so the inherited definition
 * and serialized texts are stored as text columns. Changes to this entity are not propagated as
 * domain transforms.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.domain.DomainStoreProperty;
import cc.alcina.framework.common.client.logic.domain.DomainTransformPropagation;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.publication.Publication;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Table(name = "publication")
@SequenceGenerator(allocationSize = 1, name = "publication_sequence", sequenceName = "publication_id_seq")
@DomainTransformPropagation(DomainTransformPropagation.PropagationType.NONE)
@Entity
public class PublicationImpl extends Publication {
	private MobilityLabUser user;

	private PublicationImpl originalPublication;

	protected volatile long id = 0;

	@Override
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getDefinitionDescription() {
		return super.getDefinitionDescription();
	}

	@Override
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getDefinitionSerialized() {
		return super.getDefinitionSerialized();
	}

	/**
	 * The generator name publication_sequence points to the class-level generator, which draws
	 * from the database sequence publication_id_seq one value at a time. The id is displayed only
	 * to admins.
	 */
	@Id
	@GeneratedValue(generator = "publication_sequence")
	@Display(name = "Id", orderingHint = 5, visible = @Permission(access = AccessLevel.ADMIN))
	public long getId() {
		return this.id;
	}

	/**
	 * Self-reference stored in original_publication_id and loaded lazily. The setter casts to
	 * PublicationImpl, so any other Publication subtype throws ClassCastException.
	 */
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = PublicationImpl.class)
	@JoinColumn(name = "original_publication_id")
	public Publication getOriginalPublication() {
		return this.originalPublication;
	}

	/**
	 * The serialized body is marked for lazy loading in the domain store and is excluded from
	 * transform propagation, in addition to the class-level setting.
	 */
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Override
	@DomainStoreProperty(loadType = DomainStoreProperty.DomainStorePropertyLoadType.LAZY)
	@DomainTransformPropagation(DomainTransformPropagation.PropagationType.NONE)
	public String getSerializedPublication() {
		return super.getSerializedPublication();
	}

	@ManyToOne(fetch = FetchType.LAZY, targetEntity = MobilityLabUser.class)
	@JoinColumn(name = "user_id")
	@Display(name = "User", orderingHint = 15, visible = @Permission(access = AccessLevel.LOGGED_IN))
	public IUser getUser() {
		return this.user;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public void setOriginalPublication(final Publication originalPublication) {
		final PublicationImpl old_originalPublication = this.originalPublication;
		this.originalPublication = (PublicationImpl) originalPublication;
		this.propertyChangeSupport().firePropertyChange("originalPublication", old_originalPublication,
				originalPublication);
	}

	public void setUser(final IUser user) {
		final MobilityLabUser old_user = this.user;
		// Only a MobilityLabUser or null may be passed. The cast runs before assignment, so a
		// failed cast leaves the field unchanged and fires no event.
		this.user = (MobilityLabUser) user;
		this.propertyChangeSupport().firePropertyChange("user", old_user, user);
	}
}
