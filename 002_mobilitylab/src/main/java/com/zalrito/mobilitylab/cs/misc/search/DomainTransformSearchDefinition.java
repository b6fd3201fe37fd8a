package com.zalrito.mobilitylab.cs.misc.search;

import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.search.SingleTableSearchDefinition;
import cc.alcina.framework.entity.transform.DomainTransformEventPersistent;

/**
 * Search over the persisted transform events (audit log), run by DomainTransformSearcher: by
 * user, leaving out authentication, client-instance and job transforms, newest first.
 */
@Bean
public class DomainTransformSearchDefinition extends SingleTableSearchDefinition {
	public DomainTransformSearchDefinition() {
		UserCriteriaGroup userCriteriaGroup = new UserCriteriaGroup();
		UserCriterion userCriterion = new UserCriterion("User");
		userCriterion.setTargetPropertyName("t.user");
		userCriteriaGroup.getCriteria().add(userCriterion);
		getCriteriaGroups().add(userCriteriaGroup);
		getCriteriaGroups().add(new FilterAuthenticationTransformsCriteriaGroup());
		setOrderPropertyName("id");
		setOrderAscending(false);
	}

	/**
	 * The application's persistent transform event class (registered under PersistentImpl).
	 */
	@Override
	public Class<?> resultClass() {
		return Registry.query(PersistentImpl.class)
				.addKeys(DomainTransformEventPersistent.class).registrations().findFirst()
				.orElseThrow(() -> new IllegalStateException(
						"No persistent transform event class registered"));
	}
}
