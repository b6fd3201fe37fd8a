/*
 * Singleton resolved through the Alcina Registry that supplies base64, SHA-1, Jackson JSON and
 * upload decompression to the Opaldatahub types. This base class throws
 * UnsupportedOperationException from every method, so those features work only where the registry
 * provides an overriding implementation.
 */
package com.zalrito.mobilitylab.cs.rpc.opaldatahub;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import java.io.IOException;
import java.io.InputStream;

@Registration.Singleton
public class JdkServices {
	/**
	 * Callers should use this method rather than `new`, so that they receive the registered
	 * implementation.
	 */
	public static JdkServices get() {
		return Registry.impl(JdkServices.class);
	}

	public String b64encodeToString(byte[] bytes) {
		throw new UnsupportedOperationException();
	}

	public String jacksonSerialize(Object object) {
		throw new UnsupportedOperationException();
	}

	public String sha1(byte[] bytes) {
		throw new UnsupportedOperationException();
	}

	public String sha1(InputStream bis) {
		throw new UnsupportedOperationException();
	}

	public byte[] uncompressAndVerify(OpaldatahubUpload upload) throws IOException {
		throw new UnsupportedOperationException();
	}
}
