/*
 * Registered singleton that gives the framework its common persistence. The transactional form is
 * the EJB that MobilityLabBeanProvider finds through JNDI. The form used outside a transaction is
 * a plain new MobilityLabCommonPersistence, which gets no container injection.
 */
package com.zalrito.mobilitylab.entityaccess;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.CommonPersistenceBase;
import cc.alcina.framework.entity.persistence.CommonPersistenceLocal;
import cc.alcina.framework.entity.persistence.CommonPersistenceProvider;

@Registration.Singleton(
	value = CommonPersistenceProvider.class)
public class MobilityLabEjbLocator
		implements CommonPersistenceProvider {
	@Override
	public CommonPersistenceLocal getCommonPersistence() {
		return MobilityLabBeanProvider.get().getCommonPersistenceBean();
	}

	@Override
	public CommonPersistenceBase getCommonPersistenceExTransaction() {
		return new MobilityLabCommonPersistence();
	}
}
