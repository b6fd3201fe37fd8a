// Stand-in for the alcina framework's Hibernate JPA implementation (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence;

import org.hibernate.Hibernate;

import cc.alcina.framework.common.client.logic.reflection.Registration;

/**
 * JPAImplementation for Hibernate: proxies are resolved with Hibernate.unproxy.
 */
@Registration(JPAImplementation.class)
public class JPAImplementationHibernate implements JPAImplementation {
	@Override
	public Object getInstantiatedObject(Object object) {
		return object == null ? null : Hibernate.unproxy(object);
	}
}
