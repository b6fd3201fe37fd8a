// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import cc.alcina.framework.common.client.logic.reflection.Registration;

/**
 * Converts beans to and from JSON text (bean properties through their
 * getters and setters; properties in the JSON that the class lacks are
 * ignored). Callers get it with Registry.impl(JsonObjectSerializer.class);
 * the work is done by Jackson. An application may register a subclass with
 * a higher priority.
 */
@Registration.Singleton
public class JsonObjectSerializer {
	private final ObjectMapper mapper = new ObjectMapper().configure(
			DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * The object of class clazz that the JSON describes; null JSON gives
	 * null. JSON that does not fit the class throws IllegalArgumentException.
	 */
	public <T> T deserialize(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return mapper.readValue(json, clazz);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(Ax.format(
					"Unable to deserialize %s: %s", clazz.getName(),
					e.getOriginalMessage()), e);
		}
	}

	public String serialize(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(Ax.format(
					"Unable to serialize %s: %s",
					object == null ? null : object.getClass().getName(),
					e.getOriginalMessage()), e);
		}
	}
}
