// Stand-in for the naming service of the exchange server's container (the server is not here).
package com.zalrito.mobilitylab.exchangeserver;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * The container's JNDI names (e.g. its data source under the setting
 * MobilityLabPersistence.dbJndiPath): the default initial context (java.naming.factory.initial)
 * while the container runs; lookup by name only.
 */
public class ContainerNaming implements InitialContextFactory {
	static final Map<String, Object> bindings = new ConcurrentHashMap<>();

	static void bind(String name, Object object) {
		bindings.put(name, object);
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContainerNaming.class.getName());
	}

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(),
				new Class<?>[] { Context.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "lookup":
						Object bound = bindings.get(String.valueOf(args[0]));
						if (bound == null) {
							throw new NameNotFoundException(String.valueOf(args[0]));
						}
						return bound;
					case "close":
						return null;
					case "toString":
						return "container naming " + bindings.keySet();
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						throw new OperationNotSupportedException(method.getName());
					}
				});
	}
}
