// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import cc.alcina.framework.common.client.util.AlcinaBeanSerializer;

/**
 * The AlcinaBeanSerializer of a JVM: a bean as JSON (Jackson) with its class
 * name: {"class": ..., "bean": {...}}. Classes are loaded through the
 * thread's context class loader when setUseContextClassloader(true) (e.g.
 * in an OSGi host), else through this class's loader.
 */
public class AlcinaBeanSerializerS extends AlcinaBeanSerializer {
	private static volatile boolean useContextClassloader;

	public static void setUseContextClassloader(boolean useContextClassloader) {
		AlcinaBeanSerializerS.useContextClassloader = useContextClassloader;
	}

	private final ObjectMapper mapper = new ObjectMapper().configure(
			DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Override
	public <T> T deserialize(String serialized) {
		try {
			ObjectNode node = (ObjectNode) mapper.readTree(serialized);
			String className = node.get("class").asText();
			ClassLoader loader = useContextClassloader
					&& Thread.currentThread().getContextClassLoader() != null
							? Thread.currentThread().getContextClassLoader()
							: AlcinaBeanSerializerS.class.getClassLoader();
			Class<?> clazz = Class.forName(className, true, loader);
			return (T) mapper.treeToValue(node.get("bean"), clazz);
		} catch (JsonProcessingException | ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String serialize(Object bean) {
		ObjectNode node = mapper.createObjectNode();
		node.put("class", bean.getClass().getName());
		node.set("bean", mapper.valueToTree(bean));
		try {
			return mapper.writeValueAsString(node);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
