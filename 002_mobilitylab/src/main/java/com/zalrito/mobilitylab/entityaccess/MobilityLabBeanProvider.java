/*
 * Finds the application's EJBs through JNDI. get() returns the registered provider, or a new one
 * if the lookup fails. The constructor builds a naming context from fixed JBoss factory settings
 * and the configured jndiUrl. Each bean getter looks up the global prefix plus that bean class's
 * LocalJNDIName, and naming failures surface as WrappedRuntimeException.
 */
package com.zalrito.mobilitylab.entityaccess;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.entity.Configuration;
import cc.alcina.framework.entity.persistence.CommonPersistenceLocal;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

@Registration(MobilityLabBeanProvider.class)
@SuppressWarnings("unchecked")
public class MobilityLabBeanProvider {
	private static final String JNDIPrefix = "java:global/mobilityLab_server/mobilityLab_entity/";

	/**
	 * Any exception from the registry, such as no registration, yields a new unregistered instance
	 * that builds its own naming context.
	 */
	public static MobilityLabBeanProvider get() {
		try {
			return (MobilityLabBeanProvider) Registry
					.impl(MobilityLabBeanProvider.class);
		} catch (Exception e) {
			return new MobilityLabBeanProvider();
		}
	}

	/**
	 * Set once, by the constructor through ensureContext, and used by both bean lookups.
	 */
	private Context context;

	public MobilityLabBeanProvider() {
		ensureContext();
	}

	protected void ensureContext() {
		Properties properties = new Properties();
		properties.put(Context.INITIAL_CONTEXT_FACTORY,
				"org.jboss.as.naming.InitialContextFactory");
		properties.put(Context.URL_PKG_PREFIXES,
				"=org.jboss.naming:org.jnp.interfaces");
		properties.put(Context.PROVIDER_URL, Configuration.get("jndiUrl"));
		try {
			context = new InitialContext(properties);
		} catch (NamingException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public CommonPersistenceLocal getCommonPersistenceBean() {
		CommonPersistenceLocal beanLocal = null;
		try {
			// Each call does a fresh JNDI lookup; nothing is cached here.
			beanLocal = (CommonPersistenceLocal) context
					.lookup(JNDIPrefix
							+ MobilityLabCommonPersistence.LocalJNDIName);
		} catch (NamingException e) {
			throw new WrappedRuntimeException(e);
		}
		return beanLocal;
	}

	public MobilityLabPersistenceLocal getMobilityLabPersistenceBean() {
		MobilityLabPersistenceLocal beanLocal = null;
		try {
			beanLocal = (MobilityLabPersistenceLocal) context
					.lookup(JNDIPrefix + MobilityLabPersistence.LocalJNDIName);
		} catch (NamingException e) {
			throw new WrappedRuntimeException(e);
		}
		return beanLocal;
	}
}
