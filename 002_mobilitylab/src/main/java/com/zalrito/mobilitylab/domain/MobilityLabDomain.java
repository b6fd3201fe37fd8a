/*
 * Registry singleton that owns the MobilityLabDomainDescriptor and offers a case-insensitive user
 * lookup through that descriptor's username projection. The nested field filter permits every
 * class, refuses transient fields and excludes any field named studyMemberships.
 */
package com.zalrito.mobilitylab.domain;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.entity.projection.PermissibleFieldFilter;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

import java.lang.reflect.Field;
import java.util.Set;

@Registration.Singleton
public class MobilityLabDomain {
	public static MobilityLabDomain get() {
		return (MobilityLabDomain) Registry.impl(MobilityLabDomain.class);
	}

	/**
	 * A blank or null name returns null before lookup. Otherwise, "Alice" is lowercased to "alice"
	 * to match the lowercase key the projection stores, and a miss yields whatever the
	 * projection's get returns.
	 */
	public static MobilityLabUser getUserByNameCaseInsensitive(String userName) {
		if (Ax.isBlank(userName)) {
			return null;
		}
		return get().getDomainDescriptor().userDomainDescriptor.byUsernameProjection
				.get(userName.toLowerCase());
	}

	/**
	 * Built with the singleton, so the descriptor's constructor runs when MobilityLabDomain is
	 * first created.
	 */
	private MobilityLabDomainDescriptor domainDescriptor = new MobilityLabDomainDescriptor();

	public MobilityLabDomainDescriptor getDomainDescriptor() {
		return this.domainDescriptor;
	}

	public static class AllFieldsExceptFilter extends PermissibleFieldFilter {
		public Boolean permitClass(Class clazz) {
			return true;
		}

		public boolean permitField(Field field, Set<Field> perObjectPermissionFields,
				Class forClass) {
			// Exclusion is by field name alone, so a field called studyMemberships on any class is
			// dropped.
			return !field.getName().equals("studyMemberships");
		}

		public boolean permitTransient(Field field) {
			return false;
		}
	}
}
