/*
 * Holds a registry singleton that owns the cache descriptor, plus two ways to find a user by name.
 * get creates and registers the instance on first call and returns the registered one afterwards.
 * The two user queries differ in how they match the name and in the field filter they apply.
 */
package com.zalrito.mobilitylab.mem;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.entity.entityaccess.cache.AlcinaMemCacheQuery;
import cc.alcina.framework.entity.projection.PermissibleFieldFilter;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class MobilityLabMemCache {

	public static MobilityLabMemCache get() {
		MobilityLabMemCache singleton = Registry.checkSingleton(MobilityLabMemCache.class);
		if (singleton == null) {
			singleton = new MobilityLabMemCache();
			Registry.registerSingleton(MobilityLabMemCache.class, singleton);
		}
		return singleton;
	}

	private MobilityLabCacheDescriptor mobilityLabCacheDescriptor = new MobilityLabCacheDescriptor();

	public MobilityLabCacheDescriptor getMobilityLabCacheDescriptor() {
		return mobilityLabCacheDescriptor;
	}

	/**
	 * Permits every class and non-transient field except "studyMemberships".
	 */
	public static class AllFieldsExceptFilter extends PermissibleFieldFilter {
		@Override
		public Boolean permitClass(Class clazz) {
			return true;
		}

		@Override
		public boolean permitField(Field field, Set<Field> perObjectPermissionFields, Class forClass) {
			// Only the field name is compared, so a field called studyMemberships is refused on
			// any class.
			return !field.getName().equals("studyMemberships");
		}

		@Override
		public boolean permitTransient(Field field) {
			// No transient field is permitted, whatever its class.
			return false;
		}
	}

	public static MobilityLabUser getUserByNameNoPermissionsFilter(String userName) {
		// Matches userName exactly and projects through AllFieldsExceptFilter, so studyMemberships
		// is withheld from the returned user.
		return new AlcinaMemCacheQuery().filter("userName", userName).fieldFilter(new AllFieldsExceptFilter())
				.find(MobilityLabUser.class);
	}

	public MobilityLabUser rawUser(String username) {
		// Objects.equals means a null username matches only users whose name is also null.
		Predicate<MobilityLabUser> userPredicate = u -> Objects.equals(username, u.getUserName());
		return ((AlcinaMemCacheQuery) new AlcinaMemCacheQuery().filter(userPredicate).raw())
				.find(MobilityLabUser.class);
	}
}
