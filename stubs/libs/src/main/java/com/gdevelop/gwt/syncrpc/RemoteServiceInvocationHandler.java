// Stand-in for the gwt-syncproxy class of this name (not served by Maven Central): written from its callers in this project.
package com.gdevelop.gwt.syncrpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Supplier;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.InvocationException;
import com.google.gwt.user.client.rpc.StatusCodeException;

/**
 * Carries out the calls made on an async service proxy over plain HTTP.
 * <p>
 * The wire: each call is a POST to the service URL (module base URL +
 * relative path) with content type application/x-java-serialized-object;
 * the body is a Java-serialized {@link Call} (service interface name, method
 * name, parameter type names, arguments - the trailing AsyncCallback left
 * out). A 200 answer's body is the Java-serialized result, or a Throwable
 * the server threw (handed to onFailure). Another status gives a
 * StatusCodeException; a transport failure an InvocationException "IOException
 * while sending RPC request" (or "... receiving RPC response").
 * <p>
 * Calls run on their own thread; the callback is first wrapped by
 * asyncCallbackWrapperSupplier when one is set.
 */
public class RemoteServiceInvocationHandler implements InvocationHandler {
	public static final String CONTENT_TYPE = "application/x-java-serialized-object";

	public static volatile Supplier<AsyncCallbackWrapper> asyncCallbackWrapperSupplier;

	private final String serviceUrl;

	private final Class<?> serviceInterface;

	private DefaultSessionManager connectionManager;

	public RemoteServiceInvocationHandler(String moduleBaseURL,
			String remoteServiceRelativePath, Class<?> serviceInterface,
			DefaultSessionManager connectionManager) {
		String base = moduleBaseURL.endsWith("/")
				? moduleBaseURL.substring(0, moduleBaseURL.length() - 1)
				: moduleBaseURL;
		String path = remoteServiceRelativePath.startsWith("/")
				? remoteServiceRelativePath
				: "/" + remoteServiceRelativePath;
		this.serviceUrl = base + path;
		this.serviceInterface = serviceInterface;
		this.connectionManager = connectionManager;
	}

	/**
	 * Decodes a payload (Base64 of a Java-serialized object) and hands the
	 * object to the callback.
	 */
	public <T> void deserializePayload(Class<T> clazz, String payload,
			AsyncCallback<T> callback) {
		try {
			Object object = readObject(new ByteArrayInputStream(
					Base64.getDecoder().decode(payload.trim())));
			callback.onSuccess(clazz.cast(object));
		} catch (Exception e) {
			callback.onFailure(e);
		}
	}

	public String getServiceUrl() {
		return this.serviceUrl;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			default:
				return serviceInterface.getSimpleName() + " at " + serviceUrl;
			}
		}
		Object[] arguments = args == null ? new Object[0] : args;
		Class<?>[] parameterTypes = method.getParameterTypes();
		int count = parameterTypes.length;
		AsyncCallback callback = null;
		if (count > 0 && AsyncCallback.class
				.isAssignableFrom(parameterTypes[count - 1])) {
			callback = (AsyncCallback) arguments[count - 1];
			count--;
		}
		if (callback != null && asyncCallbackWrapperSupplier != null) {
			callback = asyncCallbackWrapperSupplier.get().wrap(callback);
		}
		String[] typeNames = Arrays.stream(parameterTypes).limit(count)
				.map(Class::getName).toArray(String[]::new);
		Call call = new Call(serviceInterface.getName(), method.getName(),
				typeNames, Arrays.copyOf(arguments, count));
		AsyncCallback finalCallback = callback;
		Thread thread = new Thread(() -> {
			Object result;
			try {
				result = send(call);
			} catch (Throwable t) {
				if (finalCallback != null) {
					finalCallback.onFailure(t);
				}
				return;
			}
			if (finalCallback == null) {
				return;
			}
			if (result instanceof Throwable) {
				finalCallback.onFailure((Throwable) result);
			} else {
				finalCallback.onSuccess(result);
			}
		}, "rpc-" + method.getName());
		thread.setDaemon(true);
		thread.start();
		return null;
	}

	private Object readObject(InputStream in)
			throws IOException, ClassNotFoundException {
		ClassLoader loader = serviceInterface.getClassLoader();
		try (ObjectInputStream objectIn = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				try {
					return Class.forName(desc.getName(), false,
							Thread.currentThread().getContextClassLoader());
				} catch (ClassNotFoundException | NullPointerException e) {
					return loader == null ? super.resolveClass(desc)
							: Class.forName(desc.getName(), false, loader);
				}
			}
		}) {
			return objectIn.readObject();
		}
	}

	private Object send(Call call) throws Throwable {
		HttpURLConnection connection;
		try {
			connection = connectionManager.openConnection(new URL(serviceUrl));
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", CONTENT_TYPE);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(call);
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(bytes.toByteArray());
			}
		} catch (IOException e) {
			throw new InvocationException(
					"IOException while sending RPC request", e);
		}
		try {
			int status = connection.getResponseCode();
			connectionManager.handleResponseHeaders(connection);
			if (status != HttpURLConnection.HTTP_OK) {
				String body = "";
				InputStream error = connection.getErrorStream();
				if (error != null) {
					body = new String(error.readAllBytes(),
							StandardCharsets.UTF_8);
				}
				throw new StatusCodeException(status, body);
			}
			try (InputStream in = connection.getInputStream()) {
				return readObject(in);
			}
		} catch (IOException e) {
			throw new InvocationException(
					"IOException while receiving RPC response", e);
		}
	}

	/**
	 * Wraps the callback of each call (e.g. to watch for lost connectivity).
	 */
	public interface AsyncCallbackWrapper {
		AsyncCallback wrap(AsyncCallback original);
	}

	/**
	 * One call on the wire.
	 */
	public static class Call implements Serializable {
		private static final long serialVersionUID = 1L;

		public final String serviceInterfaceName;

		public final String methodName;

		public final String[] parameterTypeNames;

		public final Object[] arguments;

		public Call(String serviceInterfaceName, String methodName,
				String[] parameterTypeNames, Object[] arguments) {
			this.serviceInterfaceName = serviceInterfaceName;
			this.methodName = methodName;
			this.parameterTypeNames = parameterTypeNames;
			this.arguments = arguments;
		}
	}
}
