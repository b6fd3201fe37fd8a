// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.place;

import java.util.Objects;

import com.google.gwt.place.shared.Place;

/**
 * A place of the (web) client, written to and read from a history token by
 * the BasePlaceTokenizer nested in its class. Two places are equal when they
 * are of the same class and give the same token.
 */
public abstract class BasePlace extends Place {
	/**
	 * The tokenizer nested in this place's class (or a superclass).
	 */
	public BasePlaceTokenizer tokenizer() {
		for (Class<?> clazz = getClass(); clazz != null; clazz = clazz
				.getSuperclass()) {
			for (Class<?> nested : clazz.getDeclaredClasses()) {
				if (BasePlaceTokenizer.class.isAssignableFrom(nested)
						&& !java.lang.reflect.Modifier
								.isAbstract(nested.getModifiers())) {
					try {
						return (BasePlaceTokenizer) nested
								.getDeclaredConstructor().newInstance();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		throw new IllegalStateException(
				"No tokenizer for " + getClass().getName());
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass()
				&& Objects.equals(((BasePlace) obj).toTokenString(),
						toTokenString());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), toTokenString());
	}

	/**
	 * The link to this place (relative to the client's page).
	 */
	public String toAbsoluteHrefString() {
		return toHrefString();
	}

	public String toHrefString() {
		return "#" + toTokenString();
	}

	/**
	 * The name shown for this place: its class name without "Place", as
	 * words.
	 */
	public String toNameString() {
		return cc.alcina.framework.common.client.util.CommonUtils
				.deInfix(getClass().getSimpleName().replaceFirst("Place$", ""));
	}

	public String toTitleString() {
		return toNameString();
	}

	public String toTokenString() {
		return tokenizer().getToken(this);
	}

	@Override
	public String toString() {
		return toTokenString();
	}
}
