/*
 * Abstract base for the entity places here, adding to EntityPlace only an Auditors group
 * permission and the Bean marker; each subclass fixes SD to its own search definition type.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.entity.place.EntityPlace;

@Permission(access = AccessLevel.GROUP, rule = "Auditors")
@Bean
public abstract class MxEntityPlace<SD extends EntitySearchDefinition>
		extends EntityPlace<SD> {
}
