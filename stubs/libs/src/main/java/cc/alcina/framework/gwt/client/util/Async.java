// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.util;

import java.util.function.Consumer;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.WrappedRuntimeException;

/**
 * Builds callbacks from lambdas: Async.callbackBuilder().success(...)
 * .failure(...).build(). Without a failure handler a failure is rethrown
 * (wrapped); without a success handler success does nothing.
 */
public class Async {
	public static <T> CallbackBuilder<T> callbackBuilder() {
		return new CallbackBuilder<>();
	}

	public static class CallbackBuilder<T> {
		private Consumer<T> success = t -> {
		};

		private Consumer<Throwable> failure = t -> {
			throw WrappedRuntimeException.wrap(t);
		};

		/*
		 * The callback, typed as the caller needs (the builder's type is
		 * Object unless given: Async.<String> callbackBuilder()).
		 */
		public <V> AsyncCallback<V> build() {
			Consumer<T> success = this.success;
			Consumer<Throwable> failure = this.failure;
			return (AsyncCallback<V>) new AsyncCallback<T>() {
				@Override
				public void onFailure(Throwable caught) {
					failure.accept(caught);
				}

				@Override
				public void onSuccess(T result) {
					success.accept(result);
				}
			};
		}

		public CallbackBuilder<T> failure(Consumer<Throwable> failure) {
			this.failure = failure;
			return this;
		}

		public CallbackBuilder<T> success(Consumer<T> success) {
			this.success = success;
			return this;
		}
	}
}
