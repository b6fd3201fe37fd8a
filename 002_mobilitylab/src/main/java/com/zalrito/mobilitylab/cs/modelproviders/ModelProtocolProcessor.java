/*
 * Routes a ModelProtocol request to the handler class registered for it and runs that handler. A
 * shared lookup map resolves a request type to a handler class. Each call then creates a fresh
 * handler instance from that class. processRequest either returns the handler's JSON directly or,
 * for async handlers, hands off the callback and reports that the call was asynchronous.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.common.client.util.CachingMap;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ModelProtocolProcessor {
	/**
	 * Exactly one outcome is set: json for a synchronous handler, or wasAsync true for an async
	 * one, in which case json stays null.
	 */
	public static class ModelProtocolResult {
		public boolean wasAsync;

		public String json;
	}

	/**
	 * To resolve a type, this instantiates each registered handler class in registration order and
	 * returns the first whose handlesRequest() equals the type. Handlers are created here only to
	 * ask what they handle.
	 */
	static CachingMap<ModelProtocol, Class> handlerLookup = new CachingMap<>(
			requestType -> {
				List<Class> lookup = (List) Registry.query(ModelProtocolHandler.class)
						.registrations().collect(Collectors.toList());
				for (Class clazz : lookup) {
					ModelProtocolHandler handler = (ModelProtocolHandler) Reflections
							.newInstance(clazz);
					if (handler.handlesRequest().equals(requestType)) {
						return clazz;
					}
				}
				String message = "No handler found for request type: "
						+ requestType;
				GWT.log(message);
				// Logs through GWT.log, then fails the request with an unchecked exception rather
				// than returning null.
				throw new RuntimeException(message);
			});

	public String getUsageKey(ModelProtocol requestType,
			Map<String, String[]> parameterMap) {
		ModelProtocolHandler modelProtocolHandler = handlesRequest(requestType);
		return modelProtocolHandler.getUsageKey();
	}

	/**
	 * Each call builds a new handler, so no handler state carries over from one request to the
	 * next through this class.
	 */
	public ModelProtocolHandler handlesRequest(ModelProtocol requestType) {
		return (ModelProtocolHandler) Reflections
				.newInstance(handlerLookup.get(requestType));
	}

	public ModelProtocolResult processRequest(ModelProtocol requestType,
			Map<String, String[]> parameterMap, AsyncCallback<String> callback)
			throws ModelProtocolException {
		ModelProtocolHandler handler = handlesRequest(requestType);
		ModelProtocolResult result = new ModelProtocolResult();
		// An async handler's result arrives only through callback. A synchronous handler never
		// touches callback, and its return value becomes json.
		if (handler.isAsync()) {
			result.wasAsync = true;
			handler.callAsync(parameterMap, callback);
		} else {
			result.json = handler.processRequest(parameterMap);
		}
		return result;
	}
}
