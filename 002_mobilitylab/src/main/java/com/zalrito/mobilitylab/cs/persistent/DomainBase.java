/*
 * Abstract mapped superclass for persistent entities that registers the versioning entity listener
 * and renders each instance as the string form of a HiliLocator built from it.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.csobjects.AbstractDomainBase;
import cc.alcina.framework.common.client.entity.VersioningEntityListener;
import cc.alcina.framework.common.client.logic.domaintransform.HiliLocator;

import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;

@SuppressWarnings("unchecked")
@MappedSuperclass
@EntityListeners({ VersioningEntityListener.class })
public abstract class DomainBase<T extends DomainBase> extends
		AbstractDomainBase<T> {

	private static final long serialVersionUID = 7203062338265796172L;

	public String toString() {
		return new HiliLocator(this).toString();
	}

	// Gives the same text as toString, under a name that states the format.
	public String toStringHili() {
		return new HiliLocator(this).toString();
	}
}
