/*
 * Cluster projection of a Study, carrying its name and GUID plus a links column drawn by a
 * registry-selected customiser. Its ClusterRead rule replaces the base rule when PermittedFilter
 * checks studies, and it asks populateEvaluatedRules to evaluate one extra rule.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.gwt.client.gwittir.customiser.RegistryLookupCustomiser;

import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.cluster.ClusterRead;

import java.util.Arrays;
import java.util.List;

@ObjectPermissions(read = @Permission(access = AccessLevel.EVERYONE))
@ClusterRead(@cc.alcina.framework.common.client.logic.reflection.Permission(access = AccessLevel.ROOT, rule = "RULE_READ_CLUSTER_STUDY"))
public class ClusterStudy extends ClusterModel<Study> {
	private String name;

	private String uuid;

	@Override
	public Class<Study> entityClass() {
		return Study.class;
	}

	/**
	 * Returns no value; the column's content comes from whatever customiser the registry finds for
	 * the LinksCustomiserRef marker class.
	 */
	@Display(name = "Links", orderingHint = 40)
	@Custom(customiserClass = RegistryLookupCustomiser.class, parameters = {
			@NamedParameter(name = "marker-class", classValue = LinksCustomiserRef.class), })
	public Object getLinks() {
		return null;
	}

	@Display(name = "Name", orderingHint = 30)
	public String getName() {
		return name;
	}

	@Display(name = "GUID", orderingHint = 40)
	public String getUuid() {
		return uuid;
	}
	@Override
	protected List<String> provideEvaluationRuleNames() {
		return Arrays.asList("RULE_VIEW_TRIAL_OVERSIGHT_ACTION");
	}
	/**
	 * When the GUID is blank, the fallback needs a name, for example instance "east" with name "My
	 * Study" giving "east-My_Study".
	 */
	public String provideUuidOrHostnameId() {
		// falls back to instance name plus study name when no guid is set
		return Ax.blankTo(uuid, () -> Ax.format("%s-%s", getInstanceName(),
				getName().replace(" ", "_")));
	}

	@Override
	public void putEntity(Study entity) {
		// The base call comes first so the entity and id are set before name and GUID are copied.
		super.putEntity(entity);
		name = entity.getName();
		uuid = entity.getGuid();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Empty marker that only serves as the registry key for the links customiser.
	 */
	public static class LinksCustomiserRef {
	}

	/**
	 * Reads the live entity, so it works only where putEntity ran.
	 */
	public boolean provideIsPostConfigure() {
		return entity().providePostConfigure();
	}
}
