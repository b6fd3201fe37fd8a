// Stand-in for the gwittir library class of this name (not served): written from its callers in this project.
package com.totsp.gwittir.client.beans;

import java.util.ArrayList;
import java.util.List;

import com.totsp.gwittir.client.validator.ValidationException;
import com.totsp.gwittir.client.validator.ValidationFeedback;
import com.totsp.gwittir.client.validator.Validator;

import cc.alcina.framework.common.client.reflection.Reflections;

/**
 * Keeps a property of one object (left) and a property of another (right)
 * in step. Each side may have a validator (with feedback for its failures)
 * and a converter applied to values coming from the other side. A binding
 * may group child bindings.
 */
public class Binding {
	private BindingInstance left;

	private BindingInstance right;

	private final List<Binding> children = new ArrayList<>();

	public Binding() {
	}

	public Binding(Object left, String leftProperty, Validator leftValidator,
			ValidationFeedback leftFeedback, Object right,
			String rightProperty, Validator rightValidator,
			ValidationFeedback rightFeedback) {
		this.left = new BindingInstance(left, leftProperty, leftValidator,
				leftFeedback);
		this.right = new BindingInstance(right, rightProperty, rightValidator,
				rightFeedback);
	}

	public List<Binding> getChildren() {
		return this.children;
	}

	public BindingInstance getLeft() {
		return this.left;
	}

	public BindingInstance getRight() {
		return this.right;
	}

	/**
	 * Sets the left property from the right one (through the left side's
	 * converter), and does the same for the children.
	 */
	public void setLeft() {
		if (left != null && right != null) {
			left.set(right.get());
		}
		children.forEach(Binding::setLeft);
	}

	/**
	 * Sets the right property from the left one, validated by the left
	 * side's validator (failures go to its feedback and stop the update), and
	 * does the same for the children.
	 */
	public void setRight() {
		if (left != null && right != null) {
			Object value = left.get();
			try {
				if (left.validator != null) {
					value = left.validator.validate(value);
				}
				if (left.feedback != null) {
					left.feedback.resolve(left.object);
				}
				right.set(value);
			} catch (ValidationException e) {
				if (left.feedback != null) {
					left.feedback.handleException(left.object, e);
				}
			}
		}
		children.forEach(Binding::setRight);
	}

	/**
	 * One side of a binding: the object, its property, and the validator,
	 * feedback and converter applied to values set on it.
	 */
	public static class BindingInstance {
		public Object object;

		public String property;

		public Validator validator;

		public ValidationFeedback feedback;

		public Converter converter;

		public BindingInstance(Object object, String property,
				Validator validator, ValidationFeedback feedback) {
			this.object = object;
			this.property = property;
			this.validator = validator;
			this.feedback = feedback;
		}

		Object get() {
			return Reflections.at((Class<Object>) object.getClass())
					.property(property).get(object);
		}

		void set(Object value) {
			Object converted = converter == null ? value
					: converter.convert(value);
			Reflections.at((Class<Object>) object.getClass())
					.property(property).set(object, converted);
		}
	}
}
