// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import com.totsp.gwittir.client.beans.Binding;
import com.totsp.gwittir.client.ui.table.Field;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.reflection.Property;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.gwt.client.dirndl.activity.DirectedEntityActivity;
import cc.alcina.framework.gwt.client.dirndl.layout.ModelTransform;
import cc.alcina.framework.gwt.client.entity.place.EntityPlace;

/**
 * A form for a bindable model: one element per displayed property (those
 * with @Display, by ordering hint), the actions (links) under it, and its
 * state (the model, whether it is editable, the binding of its fields). The
 * transformers build the FormModel registered by the application (else a
 * plain one).
 */
public class FormModel extends Model {
	private final List<FormElement> elements = new ArrayList<>();

	private final List<Link> actions = new ArrayList<>();

	private final FormModelState state = new FormModelState();

	static FormModel create() {
		return Registry.optional(FormModel.class).orElseGet(FormModel::new);
	}

	public List<Link> getActions() {
		return this.actions;
	}

	public List<FormElement> getElements() {
		return this.elements;
	}

	public FormModelState getState() {
		return this.state;
	}

	/**
	 * Fills the form for the bindable (nothing if it is null).
	 */
	protected void populate(Bindable bindable, boolean editable,
			boolean lifecycleControls) {
		state.model = bindable;
		state.editable = editable;
		if (bindable == null) {
			return;
		}
		List<Property> properties = Reflections
				.at((Class<Bindable>) bindable.getClass()).properties().stream()
				.filter(p -> p.has(Display.class))
				.sorted(Comparator
						.comparingInt(p -> p.annotation(Display.class).orderingHint()))
				.collect(Collectors.toList());
		for (Property property : properties) {
			Display display = property.annotation(Display.class);
			String label = display.name().isEmpty() ? property.getName()
					: display.name();
			elements.add(new FormElement(new Field(property, label, null)));
		}
		if (lifecycleControls && editable) {
			Link save = new Link();
			save.setText("Save");
			save.setClassName("primary-action");
			actions.add(save);
			Link cancel = new Link();
			cancel.setText("Cancel");
			actions.add(cancel);
		}
	}

	/**
	 * Builds the (read-only) form of a bindable model.
	 */
	public static class BindableFormModelTransformer extends
			ModelTransform.AbstractContextSensitiveModelTransform<Bindable, FormModel> {
		public boolean lifecycleControls;

		@Override
		public FormModel apply(Bindable bindable) {
			FormModel formModel = create();
			formModel.populate(bindable, false, lifecycleControls);
			return formModel;
		}
	}

	/**
	 * Builds the form of an entity activity's entity: editable if the
	 * place's action is.
	 */
	public static class EntityTransformer extends
			ModelTransform.AbstractContextSensitiveModelTransform<DirectedEntityActivity, FormModel> {
		public boolean lifecycleControls;

		@Override
		public FormModel apply(DirectedEntityActivity activity) {
			FormModel formModel = create();
			EntityPlace place = (EntityPlace) activity.getPlace();
			boolean editable = place != null && place.getAction().isEditable();
			formModel.populate(activity.getEntity(), editable,
					lifecycleControls);
			return formModel;
		}
	}

	/**
	 * One field of the form.
	 */
	public static class FormElement extends Model {
		private Field field;

		public FormElement() {
		}

		public FormElement(Field field) {
			this.field = field;
		}

		/**
		 * The name of the element's input (the property name).
		 */
		public String getElementName() {
			return field.getPropertyName();
		}

		public Field getField() {
			return this.field;
		}

		/**
		 * The container the element's value is rendered in.
		 */
		public static class ValueContainer extends Model {
		}
	}

	public static class FormModelState {
		public boolean editable;

		public Binding formBinding = new Binding();

		Bindable model;

		public Bindable getModel() {
			return this.model;
		}
	}

	/**
	 * The value of a form element (its field of the form's model).
	 */
	public static class FormValueModel extends Model implements ValueModel {
		private FormElement formElement;

		private Bindable bindable;

		public FormValueModel() {
		}

		public FormValueModel(FormElement formElement, Bindable bindable) {
			this.formElement = formElement;
			this.bindable = bindable;
		}

		@Override
		public Bindable getBindable() {
			return this.bindable;
		}

		@Override
		public Field getField() {
			return formElement.getField();
		}

		@Override
		public String getGroupName() {
			return null;
		}

		@Override
		public void onChildBindingCreated(Binding binding) {
		}
	}

	/**
	 * Something with a form model (e.g. the resolver of a form's nodes).
	 */
	public interface Has {
		FormModel getFormModel();
	}

	/**
	 * The label of a form element.
	 */
	public static class LabelModel extends Model {
		private FormElement formElement;

		public LabelModel() {
		}

		public LabelModel(FormElement formElement) {
			this.formElement = formElement;
		}

		public Field getField() {
			return formElement.getField();
		}

		public FormElement getFormElement() {
			return this.formElement;
		}
	}

	/**
	 * A value shown with the widget of its field, bound to its bindable.
	 */
	public interface ValueModel {
		Bindable getBindable();

		Field getField();

		String getGroupName();

		void onChildBindingCreated(Binding binding);
	}
}
