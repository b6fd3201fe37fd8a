// Stand-in for the gwittir library class of this name (not served): written from its callers in this project.
package com.totsp.gwittir.client.ui.table;

import java.util.Comparator;

import com.totsp.gwittir.client.beans.Converter;
import com.totsp.gwittir.client.ui.util.BoundWidgetProvider;
import com.totsp.gwittir.client.validator.ValidationFeedback;
import com.totsp.gwittir.client.validator.Validator;

import cc.alcina.framework.common.client.reflection.Property;

/**
 * A column of a table or a field of a form: the property shown, its label,
 * the widget provider and the validator, feedback, converter and comparator
 * used with it.
 */
public class Field {
	private final Property property;

	private String label;

	private BoundWidgetProvider cellProvider;

	private Validator validator;

	private ValidationFeedback feedback;

	private Converter converter;

	private Comparator comparator;

	public Field(Property property, String label,
			BoundWidgetProvider cellProvider) {
		this.property = property;
		this.label = label;
		this.cellProvider = cellProvider;
	}

	public BoundWidgetProvider getCellProvider() {
		return this.cellProvider;
	}

	public Comparator getComparator() {
		return this.comparator;
	}

	public Converter getConverter() {
		return this.converter;
	}

	public ValidationFeedback getFeedback() {
		return this.feedback;
	}

	public String getLabel() {
		return this.label;
	}

	public Property getProperty() {
		return this.property;
	}

	public String getPropertyName() {
		return property.getName();
	}

	public Validator getValidator() {
		return this.validator;
	}

	public void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	public void setConverter(Converter converter) {
		this.converter = converter;
	}

	public void setFeedback(ValidationFeedback feedback) {
		this.feedback = feedback;
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	@Override
	public String toString() {
		return property.toString();
	}
}
