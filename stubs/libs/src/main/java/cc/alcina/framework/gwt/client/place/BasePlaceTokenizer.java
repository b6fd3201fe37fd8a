// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.place;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Writes a place as a history token and reads it back. A token is the
 * prefix followed by the place's parts, separated by "/"; getPlace0 reads
 * the parts (parts[0] is the prefix), getToken0 adds them with addTokenPart.
 */
public abstract class BasePlaceTokenizer<P extends BasePlace> {
	protected String[] parts;

	private StringBuilder tokenBuilder;

	public P getPlace(String token) {
		parts = token.split("/", -1);
		return getPlace0(token);
	}

	/**
	 * The first part of this tokenizer's tokens: by default the place class
	 * name without "Place", lower case.
	 */
	public String getPrefix() {
		return getTokenizedClass().getSimpleName().replaceFirst("Place$", "")
				.toLowerCase();
	}

	/**
	 * The place class this tokenizer reads and writes (its type argument).
	 */
	public Class<P> getTokenizedClass() {
		for (Class<?> clazz = getClass(); clazz != null; clazz = clazz
				.getSuperclass()) {
			Type type = clazz.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				for (Type argument : ((ParameterizedType) type)
						.getActualTypeArguments()) {
					if (argument instanceof Class && BasePlace.class
							.isAssignableFrom((Class<?>) argument)) {
						return (Class<P>) argument;
					}
				}
			}
		}
		throw new IllegalStateException(
				"No place class for " + getClass().getName());
	}

	public String getToken(P place) {
		tokenBuilder = new StringBuilder(getPrefix());
		getToken0(place);
		return tokenBuilder.toString();
	}

	public boolean handles(String token) {
		return token.split("/", -1)[0].equals(getPrefix());
	}

	/**
	 * Adds a part to the token being written (an enum by its name, null as
	 * an empty part).
	 */
	protected void addTokenPart(Object part) {
		tokenBuilder.append('/');
		if (part != null) {
			tokenBuilder.append(
					part instanceof Enum ? ((Enum) part).name() : part.toString());
		}
	}

	/**
	 * The constant of the enum with the given name (null if the part is
	 * empty or names none).
	 */
	protected <E extends Enum<E>> E enumValue(Class<E> enumClass,
			String part) {
		return cc.alcina.framework.common.client.util.CommonUtils
				.getEnumValueOrNull(enumClass, part);
	}

	protected abstract P getPlace0(String token);

	protected abstract void getToken0(P place);

	/**
	 * A new place of the tokenized class.
	 */
	protected P newPlace() {
		try {
			return getTokenizedClass().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
