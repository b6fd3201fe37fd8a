// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

/**
 * A mutable holder, e.g. for a value set from inside a lambda.
 */
public class Ref<T> {
	public static <T> Ref<T> empty() {
		return new Ref<>();
	}

	public static <T> Ref<T> of(T value) {
		Ref<T> ref = new Ref<>();
		ref.set(value);
		return ref;
	}

	private T value;

	public T get() {
		return this.value;
	}

	/**
	 * True while the value is null.
	 */
	public boolean isEmpty() {
		return value == null;
	}

	public boolean isPresent() {
		return value != null;
	}

	public Ref<T> set(T value) {
		this.value = value;
		return this;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
