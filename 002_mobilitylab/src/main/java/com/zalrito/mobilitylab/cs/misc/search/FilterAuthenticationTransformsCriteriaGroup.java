/*
 * Supplies a criteria group whose EQL fragment excludes transforms on five entity classes:
 * IidImpl, AuthenticationSessionImpl, ClientInstanceImpl, JobImpl and JobRelationImpl. eql looks
 * up each class's ClassRef id, joins the ids with commas and wraps them in a not-in test on
 * t.objectClassRef.id. Only FilterAuthenticationTransformsCriterion is permitted as a child.
 */
package com.zalrito.mobilitylab.cs.misc.search;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.ClassRef;
import cc.alcina.framework.common.client.logic.permissions.PermissibleChildClasses;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.CriteriaGroup;
import cc.alcina.framework.common.client.search.EqlWithParameters;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.mobilitylab.cs.persistent.AuthenticationSessionImpl;
import com.zalrito.mobilitylab.cs.persistent.ClientInstanceImpl;
import com.zalrito.mobilitylab.cs.persistent.IidImpl;
import com.zalrito.mobilitylab.cs.persistent.JobImpl;
import com.zalrito.mobilitylab.cs.persistent.JobRelationImpl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@Bean
@PermissibleChildClasses(FilterAuthenticationTransformsCriterion.class)
@TypeSerialization(flatSerializable = false)
public class FilterAuthenticationTransformsCriteriaGroup
		extends CriteriaGroup {
	/**
	 * No entity class is given; the group contributes only its raw EQL fragment.
	 */
	@Override
	public Class entityClass() {
		return null;
	}

	@Override
	public EqlWithParameters eql() {
		EqlWithParameters result = new EqlWithParameters();
		// ClassRef ids are looked up again on every call, in the listed order.
		final List<Long> authenticationClassrefIds = Arrays
				.asList(IidImpl.class, AuthenticationSessionImpl.class,
						ClientInstanceImpl.class, JobImpl.class,
						JobRelationImpl.class)
				.stream().map(ClassRef::forClass).map(Entity::getId)
				.collect(Collectors.toList());
		// With ids 3, 7, 9, 12 and 15 the result is " not (t.objectClassRef.id in (3,7,9,12,15))
		// ". It depends on the enclosing query aliasing the transform as t, and the surrounding
		// spaces keep it apart from adjacent text when concatenated.
		result.eql = Ax.format(" not (t.objectClassRef.id in (%s)) ",
				authenticationClassrefIds.stream().map(String::valueOf)
						.collect(Collectors.joining(",")));
		return result;
	}

	@Override
	public String getDisplayName() {
		return "Authentication transform filters";
	}
}
