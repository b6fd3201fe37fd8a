/*
 * Defines the shared base for read-only cluster projections of persistent entities, each keyed by
 * the instance it came from and the entity id. A subclass names its entity class and overrides
 * putEntity to copy display fields after the base call has recorded the entity and its id. The
 * live entity and instance are held only in transient fields, while the names, the id and any
 * evaluated permission results are ordinary fields. Permission results are computed once by
 * populateEvaluatedRules and later read back by rule name, so that call must come first.
 * PermittedFilter decides whether a model is dropped, using the ClusterRead rule declared on the
 * model's class.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.common.client.serializer.TreeSerializable;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.dirndl.model.Model;

import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.cluster.ClusterRead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@ClusterRead(@Permission(access = AccessLevel.ROOT, rule = "RULE_READ_CLUSTER_MODEL"))
public abstract class ClusterModel<E extends MxEntity> extends Model
		implements Comparable<ClusterModel<E>> {
	private long entityId;

	private String instanceName;

	private String publicHostName;

	/**
	 * Transient, so Java serialization skips it: entity() and everything that reads the entity
	 * work only where putEntity ran in the same JVM.
	 */
	private transient E entity;

	private transient Object instance;

	/**
	 * Starts empty rather than null, so provideEvaluatedPermission answers false before population
	 * instead of failing.
	 */
	private List<EvaluatedPermission> evaluatedPermissions = new ArrayList<>();

	@Override
	public int compareTo(ClusterModel<E> o) {
		// Orders first by instance name, which the helper compares null-aware, and only on a tie
		// by entity id; for example "a":9 sorts before "b":1.
		int idx = CommonUtils.compareWithNullMinusOne(this.instanceName,
				o.instanceName);
		if (idx != 0) {
			return idx;
		} else {
			return CommonUtils.compareLongs(entityId, o.entityId);
		}
	}

	public E entity() {
		return this.entity;
	}

	public abstract Class<E> entityClass();

	@Override
	public boolean equals(Object obj) {
		// Equality also requires the same runtime class, so a site and a study sharing instance
		// name and id differ. hashCode leaves the class out, which still gives equal objects equal
		// hashes.
		if (obj instanceof ClusterModel) {
			ClusterModel o = (ClusterModel) obj;
			return CommonUtils.equals(getClass(), o.getClass(), instanceName,
					o.instanceName, entityId, o.entityId);
		}
		return false;
	}

	@PropertyPermissions(read = @Permission(access = AccessLevel.ROOT, rule = "RULE_VIEW_INTERNAL_PROPERTIES"))
	public long getEntityId() {
		return this.entityId;
	}

	public List<EvaluatedPermission> getEvaluatedPermissions() {
		return this.evaluatedPermissions;
	}

	@PropertyPermissions(read = @Permission(access = AccessLevel.ROOT, rule = "RULE_VIEW_INTERNAL_PROPERTIES"))
	public String getInstanceName() {
		return this.instanceName;
	}

	@PropertyPermissions(read = @Permission(access = AccessLevel.ROOT, rule = "RULE_VIEW_INTERNAL_PROPERTIES"))
	public String getPublicHostName() {
		return this.publicHostName;
	}

	@Override
	public int hashCode() {
		return Objects.hash(entityId, instanceName);
	}

	public Object instance() {
		return this.instance;
	}

	/**
	 * Replaces the whole list with one result per rule name from provideEvaluationRuleNames, each
	 * checked against this model in the current permission context; the base list is empty, so the
	 * result is empty unless a subclass adds names.
	 */
	public void populateEvaluatedRules() {
		this.evaluatedPermissions = provideEvaluationRuleNames().stream()
				.map(ruleName -> EvaluatedPermission.evaluate(ruleName, this))
				.collect(Collectors.toList());
	}

	/**
	 * Returns the stored result for the first entry with a matching name, and false when the name
	 * was never evaluated.
	 */
	public boolean provideEvaluatedPermission(String ruleName) {
		return evaluatedPermissions.stream()
				.filter(e -> Objects.equals(ruleName, e.ruleName))
				.findFirst()
				.map(EvaluatedPermission::isPermitted)
				.orElse(false);
	}

	protected List<String> provideEvaluationRuleNames() {
		return Collections.emptyList();
	}

	/**
	 * Needs putEntity to have run, because it reads the entity directly.
	 */
	public boolean provideNotDeleted() {
		return entity.provideNotDeleted();
	}

	/**
	 * Copies the entity id as well, so equality, hashing and ordering follow the entity once this
	 * is called.
	 */
	public void putEntity(E entity) {
		this.entity = entity;
		setEntityId(entity.getId());
	}

	public void putInstance(Object instance) {
		this.instance = instance;
	}

	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}

	public void setEvaluatedPermissions(
			List<EvaluatedPermission> evaluatedPermissions) {
		this.evaluatedPermissions = evaluatedPermissions;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public void setPublicHostName(String publicHostName) {
		this.publicHostName = publicHostName;
	}

	@Override
	public String toString() {
		return Ax.format("%s:%s:%s", getClass().getSimpleName(),
				getInstanceName(), getEntityId());
	}

	public static class EvaluatedPermission extends Bindable
			implements TreeSerializable {
		private String ruleName;

		private boolean permitted;

		public static EvaluatedPermission evaluate(String ruleName,
				ClusterModel clusterModel) {
			EvaluatedPermission result = new EvaluatedPermission();
			result.ruleName = ruleName;
			result.permitted = PermissionsManager.isPermitted(clusterModel,
					ruleName);
			return result;
		}

		public String getRuleName() {
			return ruleName;
		}

		public boolean isPermitted() {
			return permitted;
		}

		public void setPermitted(boolean permitted) {
			this.permitted = permitted;
		}

		public void setRuleName(String ruleName) {
			this.ruleName = ruleName;
		}
	}

	/**
	 * Looks up the ClusterRead annotation on the model's own runtime class and excludes the model
	 * when the current user fails that permission, so a subclass that declares its own ClusterRead
	 * is checked against that rule instead.
	 */
	public static class PermittedFilter {
		public boolean exclude(Object model) {
			ClusterRead clusterRead = Reflections.at(model.getClass())
					.annotation(ClusterRead.class);
			boolean exclude = !PermissionsManager.get().isPermitted(model,
					clusterRead.value());
			return exclude;
		}
	}
}
