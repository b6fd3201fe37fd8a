package com.zalrito.mobilitylab.exchangeserver;

import static com.zalrito.mobilitylab.exchangeserver.TestServers.call;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.zalrito.mobilitylab.handshake.MxRemoteServiceAsyncProviderRcp;

import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.gwt.client.rpc.AlcinaRpcTopics;

/**
 * A5: the program's endpoint (MxRemoteServiceAsyncProviderRcp) sends the client instance it has
 * stored; when the server does not know it, the answer carries the expired header and the
 * program's header handler (DelegatingHeaderHandler) publishes the client-instance-expired topic
 * that ViewBase listens to. A call without a stored instance publishes nothing.
 */
public class SessionExpiredTest {
	@Test
	public void unknownStoredClientInstanceIsReportedExpired() throws Throwable {
		System.setProperty("osgi.instance.area",
				Files.createTempDirectory("workspace").toUri().toString());
		MobilityLabPropertyManager properties = MobilityLabPropertyManager.getInstance();
		properties.setPropertyValue("remote_module_base_url", TestServers.baseUrl());
		List<Object> expired = new CopyOnWriteArrayList<>();
		AlcinaRpcTopics.topicClientInstanceExpiredException.add(expired::add);
		properties.setPropertyValue("X-ALCINA-CLIENT-INSTANCE-ID", "");
		MxRemoteServiceAsync anonymous = new MxRemoteServiceAsyncProviderRcp().getServiceInstance();
		LoginResponse hello = call(callback -> anonymous.hello(callback));
		assertTrue(hello != null && expired.isEmpty());
		properties.setPropertyValue("X-ALCINA-CLIENT-INSTANCE-ID", "987654321");
		properties.setPropertyValue("X-ALCINA-CLIENT-INSTANCE-AUTH", "1");
		MxRemoteServiceAsync stale = new MxRemoteServiceAsyncProviderRcp().getServiceInstance();
		call(callback -> stale.hello(callback));
		assertFalse(expired.isEmpty());
	}
}
