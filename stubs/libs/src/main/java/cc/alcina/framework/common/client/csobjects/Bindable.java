// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.csobjects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import com.totsp.gwittir.client.beans.SourcesPropertyChangeEvents;

/**
 * A bean whose setters report changes: subclasses call
 * propertyChangeSupport().firePropertyChange(name, old, new) and listeners
 * added here receive them.
 */
public class Bindable implements SourcesPropertyChangeEvents, Serializable {
	private static final long serialVersionUID = 1L;

	private transient BindablePropertyChangeSupport propertyChangeSupport;

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport().addPropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		propertyChangeSupport().addPropertyChangeListener(propertyName,
				listener);
	}

	public PropertyChangeListener[] propertyChangeListeners() {
		return propertyChangeSupport().getPropertyChangeListeners();
	}

	public BindablePropertyChangeSupport propertyChangeSupport() {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new BindablePropertyChangeSupport(this);
		}
		return propertyChangeSupport;
	}

	/**
	 * Sets a property: runs the setter (which assigns the new value to the
	 * field), then fires the change from the old to the new value.
	 */
	protected <V> void set(String propertyName, V oldValue, V newValue,
			Runnable setter) {
		setter.run();
		propertyChangeSupport().firePropertyChange(propertyName, oldValue,
				newValue);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport().removePropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		propertyChangeSupport().removePropertyChangeListener(propertyName,
				listener);
	}

	/**
	 * java.beans support bound to its bean. Listeners are not serialized
	 * with the bean (the field holding this is transient).
	 */
	public static class BindablePropertyChangeSupport
			extends PropertyChangeSupport {
		private static final long serialVersionUID = 1L;

		private final transient Object sourceBean;

		public BindablePropertyChangeSupport(Object sourceBean) {
			super(sourceBean);
			this.sourceBean = sourceBean;
		}

		public Object getSourceBean() {
			return sourceBean;
		}
	}
}
