/*
 * Builds the forms of the directed UI and supplies the form and label models that replace the
 * framework defaults at app priority. ErtFormTransform pushes a render context with this app's
 * validation feedback supplier. It picks an entity transformer when the input is an entity
 * activity and returns either a blank content model or the resulting form model. It pops the
 * context in a finally block, so the supplier never leaks into later rendering. ErtFormModel lays
 * out the form's actions and elements and warns the user when validation fails. ErtLabelModel
 * renders each field's label.
 */
package com.zalrito.mobilitylab.cs.ui.dirndl.impl;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.logic.reflection.resolution.AnnotationLocation;
import cc.alcina.framework.common.client.provider.TextProvider;
import cc.alcina.framework.gwt.client.ClientNotifications;
import cc.alcina.framework.gwt.client.dirndl.RenderContext;
import cc.alcina.framework.gwt.client.dirndl.activity.DirectedEntityActivity;
import cc.alcina.framework.gwt.client.dirndl.annotation.Binding;
import cc.alcina.framework.gwt.client.dirndl.annotation.Directed;
import cc.alcina.framework.gwt.client.dirndl.annotation.DirectedContextResolver;
import cc.alcina.framework.gwt.client.dirndl.layout.ModelTransform;
import cc.alcina.framework.gwt.client.dirndl.model.FormEvents;
import cc.alcina.framework.gwt.client.dirndl.model.FormModel;
import cc.alcina.framework.gwt.client.dirndl.model.FormValidation;
import cc.alcina.framework.gwt.client.dirndl.model.Link;
import cc.alcina.framework.gwt.client.dirndl.model.Model;
import cc.alcina.framework.gwt.client.entity.place.EntityPlace;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyMultipleSummaryCustomiser;

import com.totsp.gwittir.client.ui.table.Field;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ErtForm {
    @Reflected
    public static class ErtFormTransform extends
            ModelTransform.AbstractContextSensitiveModelTransform<Model, Bindable> {
        @Override
        public Bindable apply(Model t) {
            try {
                // The push opens a context frame so that the feedback supplier set next applies
                // only while this form is built. The pop in the finally block restores the
                // previous frame, even if a transformer throws.
                RenderContext.get().push();
                RenderContext.get().setValidationFeedbackSupplier(new ErtContentCells.ErtValidationFeedbackSupplier());
                // The bindable-object transformer with lifecycle controls is the default; the
                // branch below replaces it when the input is an entity activity.
                ModelTransform.AbstractContextSensitiveModelTransform transformer = new FormModel.BindableFormModelTransformer();
                ((FormModel.BindableFormModelTransformer) transformer).lifecycleControls = true;
                if (t instanceof DirectedEntityActivity) {
                    transformer = new FormModel.EntityTransformer();
                    ((FormModel.EntityTransformer) transformer).lifecycleControls = true;
                }
                // Hands this transform's context node to the inner transformer so it resolves
                // annotations at the same place in the tree.
                transformer.withContextNode(node);
                FormModel formModel = (FormModel) transformer.apply(t);
                // When no underlying model was resolved, a blank placeholder is rendered instead
                // of an empty form.
                if (formModel.getState().getModel() == null) {
                    return new ErtContentCells.ErtBlankContentModel();
                }
                // editable entity forms omit one-to-many summary fields
                if (t instanceof DirectedEntityActivity<?, ?>) {
                    DirectedEntityActivity<?, ?> activity = (DirectedEntityActivity<?, ?>) t;
                    // The cast requires the activity's place to be an EntityPlace; any other place
                    // type fails here with a ClassCastException.
                    if (((EntityPlace) activity.getPlace()).getAction().isEditable()) {
                        // Only editable actions drop these fields; a non-editable action keeps its
                        // one-to-many fields in the form.
                        formModel.getElements().removeIf(e -> e.getField()
                                .getCellProvider() instanceof OneToManyMultipleSummaryCustomiser
                                || e.getField().getCellProvider() instanceof OneToManyCustomiser);
                    }
                }
                return formModel;
            } finally {
                RenderContext.get().pop();
            }
        }
    }

    /**
     * Renders as a form element with the browser's autocomplete turned off.
     */
    @Directed(tag = "form", bindings = @Binding(to = "autocomplete", type = Binding.Type.PROPERTY, literal = "off"), className = "es-form -es-aligned")
    @DirectedContextResolver(ErtContentCells.ErtCellsContextResolver.class)
    @Registration(value = FormModel.class, priority = Registration.Priority.APP)
    static public class ErtFormModel extends FormModel implements FormEvents.ValidationFailed.Handler {
        @Override
        @Directed.Multiple({ @Directed(tag = "div", className = "es-toolbar"),
                @Directed(tag = "ul", className = "es-right"), @Directed })
        public List<Link> getActions() {
            // Collecting into a new list means the reverse below reorders only this copy.
            List<Link> actions = super.getActions().stream().collect(Collectors.toList());
            // With no actions the getter yields null rather than an empty list.
            if (actions.isEmpty()) {
                return null;
            }
            // Reverses the order, e.g. actions [Save, Cancel] are rendered as Cancel then Save
            // inside the right-hand toolbar list.
            Collections.reverse(actions);
            return actions;
        }

        @Override
        @Directed.Wrap("section")
        public List<FormModel.FormElement> getElements() {
            return super.getElements();
        }

        @Override
        public void onValidationFailed(FormEvents.ValidationFailed event) {
            // Looks up the warning text through the text provider and falls back to the given
            // English sentence when no text is configured.
            Registry.impl(ClientNotifications.class).showWarning(TextProvider.get().getUiObjectText(FormValidation.class,
                    FormValidation.BEAN_EXCEPTION_MESSAGE, "Please correct the problems in the form"));
        }
    }

    @Directed(tag = "div", className = "es-form-field  -es-aligned ")
    public static class ErtFormElement extends Model {
    }

    /**
     * Renders a label element whose for attribute and inner text are bound to getFor and getText.
     */
    @Directed(tag = "label", className = "es-label", bindings = { @Binding(from = "for", to = "for", type = Binding.Type.PROPERTY),
            @Binding(from = "text", type = Binding.Type.INNER_TEXT) })
    @Registration(value = FormModel.LabelModel.class, priority = Registration.Priority.APP)
    static public class ErtLabelModel extends FormModel.LabelModel {
        @Override
        public Field getField() {
            return super.getField();
        }

        public String getFor() {
            // Uses the form element's name, so the label's for attribute points at that element's
            // control.
            return getFormElement().getElementName();
        }

        public String getText() {
            // Resolves the label through the text provider, keyed by the field's property with no
            // owning class.
            return TextProvider.get()
                    .getLabelText(new AnnotationLocation(null, getField().getProperty()));
        }
    }
}
