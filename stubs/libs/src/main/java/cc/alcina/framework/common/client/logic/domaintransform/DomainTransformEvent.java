// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import java.io.Serializable;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * One change to the domain: an object created or deleted, or one property of
 * an object set. The object is named by class, id and local id; the value is
 * held as an object (in memory only), as text (newStringValue, for simple
 * values) and, for references, as class, id and local id of the referenced
 * object - so the event can be stored and replayed elsewhere.
 */
/*
 * JPA: mapped superclass of the persistent event entity; in-memory state is @Transient, and so are
 * the getters the persistent subclass maps itself (id, newStringValue, the class refs).
 */
@MappedSuperclass
public class DomainTransformEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * LooseContext key: when set, events for classes that are not domain
	 * classes are skipped instead of failing.
	 */
	public static final String CONTEXT_IGNORE_UNHANDLED_DOMAIN_CLASSES = DomainTransformEvent.class
			.getName() + ".CONTEXT_IGNORE_UNHANDLED_DOMAIN_CLASSES";

	private transient Entity source;

	private String objectClassName;

	private transient Class objectClass;

	private long objectId;

	private long objectLocalId;

	private String propertyName;

	private transient Object newValue;

	private transient Object oldValue;

	private String newStringValue;

	private String valueClassName;

	private transient Class valueClass;

	private long valueId;

	private long valueLocalId;

	private TransformType transformType;

	private CommitType commitType;

	private Date utcDate;

	private long eventId;

	private long id;

	public DomainTransformEvent() {
	}

	/**
	 * Text form of a simple value: dates as epoch milliseconds, enums by
	 * name, other values by toString(); null stays null.
	 */
	public static String toStringValue(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		if (value instanceof Enum) {
			return ((Enum) value).name();
		}
		if (value instanceof Class) {
			return ((Class) value).getName();
		}
		return value.toString();
	}

	/**
	 * The value of the given class that toStringValue turned into the text.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object fromStringValue(String text, Class clazz) {
		if (text == null || clazz == null) {
			return null;
		}
		if (clazz == String.class || clazz == Object.class) {
			return text;
		}
		if (clazz == Long.class || clazz == long.class) {
			return Long.valueOf(text);
		}
		if (clazz == Integer.class || clazz == int.class) {
			return Integer.valueOf(text);
		}
		if (clazz == Short.class || clazz == short.class) {
			return Short.valueOf(text);
		}
		if (clazz == Byte.class || clazz == byte.class) {
			return Byte.valueOf(text);
		}
		if (clazz == Double.class || clazz == double.class) {
			return Double.valueOf(text);
		}
		if (clazz == Float.class || clazz == float.class) {
			return Float.valueOf(text);
		}
		if (clazz == Boolean.class || clazz == boolean.class) {
			return Boolean.valueOf(text);
		}
		if (clazz == Character.class || clazz == char.class) {
			return text.isEmpty() ? null : text.charAt(0);
		}
		if (Date.class.isAssignableFrom(clazz)) {
			long time = Long.parseLong(text);
			if (clazz == java.sql.Timestamp.class) {
				return new java.sql.Timestamp(time);
			}
			return new Date(time);
		}
		if (clazz.isEnum()) {
			return Enum.valueOf(clazz, text);
		}
		if (clazz == Class.class) {
			return classForName(text);
		}
		if (clazz == java.math.BigDecimal.class) {
			return new java.math.BigDecimal(text);
		}
		if (clazz == java.math.BigInteger.class) {
			return new java.math.BigInteger(text);
		}
		throw new IllegalArgumentException(
				"No text form for values of " + clazz.getName());
	}

	static Class classForName(String className) {
		if (className == null) {
			return null;
		}
		switch (className) {
		case "long":
			return long.class;
		case "int":
			return int.class;
		case "boolean":
			return boolean.class;
		case "double":
			return double.class;
		case "float":
			return float.class;
		case "short":
			return short.class;
		case "byte":
			return byte.class;
		case "char":
			return char.class;
		}
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = DomainTransformEvent.class.getClassLoader();
			}
			return Class.forName(className, false, loader);
		} catch (ClassNotFoundException e) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e2) {
				return null;
			}
		}
	}

	/**
	 * A copy of the stored fields (not the in-memory source and values).
	 */
	public DomainTransformEvent copy() {
		DomainTransformEvent copy = new DomainTransformEvent();
		copy.source = source;
		copy.objectClassName = objectClassName;
		copy.objectClass = objectClass;
		copy.objectId = objectId;
		copy.objectLocalId = objectLocalId;
		copy.propertyName = propertyName;
		copy.newValue = newValue;
		copy.oldValue = oldValue;
		copy.newStringValue = newStringValue;
		copy.valueClassName = valueClassName;
		copy.valueClass = valueClass;
		copy.valueId = valueId;
		copy.valueLocalId = valueLocalId;
		copy.transformType = transformType;
		copy.commitType = commitType;
		copy.utcDate = utcDate;
		copy.eventId = eventId;
		copy.id = id;
		return copy;
	}

	@Transient
	public CommitType getCommitType() {
		return this.commitType;
	}

	public long getEventId() {
		return this.eventId;
	}

	@Transient
	public long getId() {
		return this.id;
	}

	@Transient
	public String getNewStringValue() {
		return this.newStringValue;
	}

	@JsonIgnore
	@Transient
	public Object getNewValue() {
		return this.newValue;
	}

	/**
	 * The class of the changed object (resolved from its name if the event
	 * was read from storage; null if no such class is loaded).
	 */
	@JsonIgnore
	@Transient
	public Class getObjectClass() {
		if (objectClass == null && objectClassName != null) {
			objectClass = classForName(objectClassName);
		}
		return this.objectClass;
	}

	@Transient
	public String getObjectClassName() {
		return this.objectClassName;
	}

	@JsonIgnore
	@Transient
	public ClassRef getObjectClassRef() {
		return ClassRef.forClass(getObjectClass());
	}

	public long getObjectId() {
		return this.objectId;
	}

	public long getObjectLocalId() {
		return this.objectLocalId;
	}

	@JsonIgnore
	@Transient
	public Object getOldValue() {
		return this.oldValue;
	}

	public String getPropertyName() {
		return this.propertyName;
	}

	/**
	 * The changed object, if it is in memory.
	 */
	@JsonIgnore
	@Transient
	public Entity getSource() {
		return this.source;
	}

	public TransformType getTransformType() {
		return this.transformType;
	}

	public Date getUtcDate() {
		return this.utcDate;
	}

	@JsonIgnore
	@Transient
	public Class getValueClass() {
		if (valueClass == null && valueClassName != null) {
			valueClass = classForName(valueClassName);
		}
		return this.valueClass;
	}

	@Transient
	public String getValueClassName() {
		return this.valueClassName;
	}

	@JsonIgnore
	@Transient
	public ClassRef getValueClassRef() {
		return ClassRef.forClass(getValueClass());
	}

	public long getValueId() {
		return this.valueId;
	}

	public long getValueLocalId() {
		return this.valueLocalId;
	}

	/**
	 * The value the property is set to: the in-memory value if there is one,
	 * otherwise the value read back from its text form.
	 */
	public Object provideNewValue() {
		if (newValue != null) {
			return newValue;
		}
		return fromStringValue(newStringValue, getValueClass());
	}

	public void setCommitType(CommitType commitType) {
		this.commitType = commitType;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNewStringValue(String newStringValue) {
		this.newStringValue = newStringValue;
	}

	/**
	 * Sets the in-memory value; for null and simple values (text, numbers,
	 * booleans, dates, enums) the text form follows it.
	 */
	public void setNewValue(Object newValue) {
		this.newValue = newValue;
		if (newValue == null || isSimpleValue(newValue)) {
			this.newStringValue = toStringValue(newValue);
		}
	}

	static boolean isSimpleValue(Object value) {
		return value instanceof String || value instanceof Number
				|| value instanceof Boolean || value instanceof Character
				|| value instanceof Date || value instanceof Enum
				|| value instanceof Class;
	}

	public void setObjectClass(Class objectClass) {
		this.objectClass = objectClass;
		this.objectClassName = objectClass == null ? null
				: objectClass.getName();
	}

	public void setObjectClassName(String objectClassName) {
		this.objectClassName = objectClassName;
		this.objectClass = null;
	}

	public void setObjectClassRef(ClassRef objectClassRef) {
		setObjectClassName(objectClassRef == null ? null
				: objectClassRef.getRefClassName());
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public void setObjectLocalId(long objectLocalId) {
		this.objectLocalId = objectLocalId;
	}

	public void setOldValue(Object oldValue) {
		this.oldValue = oldValue;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	/**
	 * Sets the changed object and takes its class, id and local id.
	 */
	public void setSource(Entity source) {
		this.source = source;
		if (source != null) {
			setObjectClass(source.entityClass());
			this.objectId = source.getId();
			this.objectLocalId = source.getLocalId();
		}
	}

	public void setTransformType(TransformType transformType) {
		this.transformType = transformType;
	}

	public void setUtcDate(Date utcDate) {
		this.utcDate = utcDate;
	}

	public void setValueClass(Class valueClass) {
		this.valueClass = valueClass;
		this.valueClassName = valueClass == null ? null : valueClass.getName();
	}

	public void setValueClassName(String valueClassName) {
		this.valueClassName = valueClassName;
		this.valueClass = null;
	}

	public void setValueClassRef(ClassRef valueClassRef) {
		setValueClassName(valueClassRef == null ? null
				: valueClassRef.getRefClassName());
	}

	public void setValueId(long valueId) {
		this.valueId = valueId;
	}

	public void setValueLocalId(long valueLocalId) {
		this.valueLocalId = valueLocalId;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(transformType).append(" ").append(objectClassName)
				.append(" ").append(objectId).append("/").append(objectLocalId);
		if (propertyName != null) {
			sb.append(" .").append(propertyName).append(" = ");
			if (valueClassName != null && (valueId != 0 || valueLocalId != 0)) {
				sb.append(valueClassName).append(" ").append(valueId)
						.append("/").append(valueLocalId);
			} else {
				sb.append(newStringValue);
			}
		}
		if (commitType != null) {
			sb.append(" [").append(commitType).append("]");
		}
		return sb.toString();
	}
}
