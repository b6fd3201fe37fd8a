// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domain;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.totsp.gwittir.client.beans.SourcesPropertyChangeEvents;

/**
 * A bean whose settings are stored as the (JSON) value of a UserProperty.
 */
public interface UserPropertyPersistable extends SourcesPropertyChangeEvents {
	Support getUserPropertySupport();

	void setUserPropertySupport(Support support);

	/**
	 * Ties a persistable bean to its UserProperty: the bean's simple
	 * read/write properties (text, numbers, booleans, enums) are written as a
	 * JSON object into the property's value whenever one of them changes.
	 */
	public static class Support implements PropertyChangeListener {
		private static final ObjectMapper MAPPER = new ObjectMapper();

		private UserProperty property;

		private UserPropertyPersistable persistable;

		private transient boolean listening;

		public Support() {
		}

		public Support(UserProperty property,
				UserPropertyPersistable persistable) {
			this.property = property;
			this.persistable = persistable;
			persistable.setUserPropertySupport(this);
		}

		public void ensureListeners() {
			if (!listening && persistable != null) {
				persistable.addPropertyChangeListener(this);
				listening = true;
			}
		}

		public UserPropertyPersistable getPersistable() {
			return this.persistable;
		}

		public UserProperty getProperty() {
			return this.property;
		}

		/**
		 * Sets the bean's properties from the JSON in the UserProperty value.
		 */
		public void load() {
			if (property == null || property.getValue() == null
					|| property.getValue().isEmpty()) {
				return;
			}
			try {
				Map<?, ?> values = MAPPER.readValue(property.getValue(),
						Map.class);
				for (PropertyDescriptor pd : simpleProperties()) {
					if (values.containsKey(pd.getName())) {
						Object value = MAPPER.convertValue(
								values.get(pd.getName()), pd.getPropertyType());
						pd.getWriteMethod().invoke(persistable, value);
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			persist();
		}

		/**
		 * Writes the bean's properties as JSON into the UserProperty value.
		 */
		public void persist() {
			if (property == null) {
				return;
			}
			try {
				Map<String, Object> values = new LinkedHashMap<>();
				for (PropertyDescriptor pd : simpleProperties()) {
					values.put(pd.getName(),
							pd.getReadMethod().invoke(persistable));
				}
				property.setValue(MAPPER.writeValueAsString(values));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public void setPersistable(UserPropertyPersistable persistable) {
			this.persistable = persistable;
		}

		public void setProperty(UserProperty property) {
			this.property = property;
		}

		private java.util.List<PropertyDescriptor> simpleProperties()
				throws IntrospectionException {
			BeanInfo info = Introspector.getBeanInfo(persistable.getClass());
			java.util.List<PropertyDescriptor> result = new java.util.ArrayList<>();
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				Class<?> type = pd.getPropertyType();
				if (pd.getReadMethod() == null || pd.getWriteMethod() == null
						|| type == null) {
					continue;
				}
				if (type.isPrimitive() || type == String.class
						|| Number.class.isAssignableFrom(type)
						|| type == Boolean.class || type.isEnum()) {
					result.add(pd);
				}
			}
			return result;
		}
	}
}
