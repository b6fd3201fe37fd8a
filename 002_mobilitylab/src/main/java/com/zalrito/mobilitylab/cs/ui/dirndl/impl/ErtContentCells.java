/*
 * Supplies the value cells and context resolver that ERT forms and tables use to render field
 * values. ErtCellsContextResolver extends ErtContextResolver, redirects FlowPanel and
 * ValueContainer lookups, and offers the root model as the FormModel and NodeEditorContext. A
 * value model either becomes an ErtMobiliaValueModel that forwards to the framework model, or
 * reaches ErtValue through the Directed.Transform on ErtValueModelTransformAnnotation. ErtValue
 * then builds a GWT widget bound to the field and, in editable forms, registers that binding with
 * the form.
 */
package com.zalrito.mobilitylab.cs.ui.dirndl.impl;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.resolution.AnnotationLocation;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.gwt.client.dirndl.annotation.Directed;
import cc.alcina.framework.gwt.client.dirndl.layout.BridgingValueRenderer;
import cc.alcina.framework.gwt.client.dirndl.layout.DirectedLayout;
import cc.alcina.framework.gwt.client.dirndl.layout.ModelTransform;
import cc.alcina.framework.gwt.client.dirndl.model.FormModel;
import cc.alcina.framework.gwt.client.dirndl.model.Model;
import cc.alcina.framework.gwt.client.dirndl.model.NodeEditorContext;
import cc.alcina.framework.gwt.client.gwittir.BasicBindingAction;
import cc.alcina.framework.gwt.client.gwittir.BeanFields;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.totsp.gwittir.client.beans.Binding;
import com.totsp.gwittir.client.beans.Converter;
import com.totsp.gwittir.client.ui.BoundWidget;
import com.totsp.gwittir.client.ui.table.Field;
import com.totsp.gwittir.client.validator.ValidationFeedback;

import java.util.function.Function;

public class ErtContentCells {
    /**
     * Target of ErtCellsContextResolver's redirect for FormModel.FormElement.ValueContainer, so
     * the container takes this class's delegating Directed annotation.
     */
    @Reflected
    @Directed.Delegating
    public static class ErtValueContainer {
    }

    /**
     * Wraps a framework value model so it renders through BridgingValueRenderer;
     * ErtContextResolver picks it for table and form value models when useNodeEditors is true.
     */
    @Directed(renderer = BridgingValueRenderer.class)
    public static class ErtMobiliaValueModel extends Model
            implements FormModel.ValueModel {
        public FormModel.ValueModel delegate;

        /**
         * Leaves delegate null, so it must be assigned before any getter, toString or
         * onChildBindingCreated runs, since each of these forwards to it.
         */
        public ErtMobiliaValueModel() {
        }

        public ErtMobiliaValueModel(FormModel.ValueModel valueModel) {
            this.delegate = valueModel;
        }

        @Override
        public Bindable getBindable() {
            return delegate.getBindable();
        }

        @Override
        public Field getField() {
            return delegate.getField();
        }

        @Override
        public String getGroupName() {
            return delegate.getGroupName();
        }

        @Override
        public String toString() {
            return Ax.format("Field: %s :: Value: %s", getField(),
                    getBindable());
        }

        @Override
        public void onChildBindingCreated(Binding binding) {
            delegate.onChildBindingCreated(binding);
        }
    }

    /**
     * Ignores the key and returns a new ErtValidationFeedback on each call.
     */
    public static class ErtValidationFeedbackSupplier
            implements Function<String, ValidationFeedback> {
        @Override
        public ValidationFeedback apply(String key) {
            ErtValidationFeedback f = new ErtValidationFeedback();
            return f;
        }
    }

    /**
     * apply must supply the value model and withContextNode the render node before getWidget runs,
     * because getWidget reads both.
     */
    @Directed.Delegating
    public static class ErtValue extends Model
            implements
            ModelTransform.ContextSensitiveTransform<FormModel.ValueModel, ErtValue> {
        private FormModel.ValueModel model;

        private Widget widget;

        private DirectedLayout.Node contextNode;

        @Override
        public ErtValue apply(FormModel.ValueModel t) {
            this.model = t;
            return this;
        }

        @Directed
        public Widget getWidget() {
            // Built once and cached: later calls return the same widget even if the model changes.
            if (widget == null) {
                Field field = model.getField();
                BoundWidget boundWidget = field.getCellProvider().get();
                // Binds the widget's value to the bindable's property named by the field, with the
                // field's validator and feedback attached.
                Binding binding = new Binding(boundWidget, "value",
                        field.getValidator(), field.getFeedback(),
                        model.getBindable(), field.getPropertyName(), null,
                        null);
                boundWidget.setModel(model.getBindable());
                // The field's converter goes on the bindable side and its inverse, taken from
                // BeanFields, on the widget side; each is set only when it is non-null.
                if (field.getConverter() != null) {
                    binding.getRight().converter = field.getConverter();
                }
                Converter inverseConverter = BeanFields
                        .getInverseConverter(field.getConverter());
                if (inverseConverter != null) {
                    binding.getLeft().converter = inverseConverter;
                }
                if (field.getComparator() != null) {
                    boundWidget
                            .setComparator(field.getComparator());
                }
                // The node's resolver must implement FormModel.Has, as ErtCellsContextResolver
                // does, or this cast fails.
                FormModel formModel = ((FormModel.Has) contextNode
                        .getResolver()).getFormModel();
                boolean editable = formModel != null
                        && formModel.getState().editable;
                // Editable forms add the binding to the form-wide binding so it joins the form's
                // binding tree; otherwise setLeft only fills the widget from the bindable.
                if (editable) {
                    formModel.getState().formBinding.getChildren()
                            .add(binding);
                    boundWidget.setAction(
                            new BasicBindingAction().withBinding(binding));
                } else {
                    binding.setLeft();
                }
                widget = (Widget) boundWidget;
                widget = ErtUtil.cleanupStyles(widget);
                // The node is needed only for this one build, so it is released once the widget is
                // cached.
                this.contextNode = null;
            }
            return widget;
        }

        @Override
        public ModelTransform.ContextSensitiveTransform<FormModel.ValueModel, ErtValue>
                withContextNode(DirectedLayout.Node contextNode) {
            this.contextNode = contextNode;
            return this;
        }
    }

    @Directed(
        tag = "div")
    public static class ErtBlankContentModel extends Model {
    }

    /**
     * <ul>
     * <li>resolves FormModel.Has - using the root model
     * <li>resolves NodeEditorContext.Has - using the root model
     * </ul>
     *
     */
    public static class ErtCellsContextResolver extends ErtContextResolver
            implements FormModel.Has, NodeEditorContext.Has {
        /**
         * Null when the root model is not a FormModel, which leaves ErtValue's widgets read-only.
         */
        @Override
        public FormModel getFormModel() {
            Object rootModel = getRootModel();
            return rootModel instanceof FormModel
                    ? (FormModel) rootModel
                    : null;
        }

        @Override
        protected Class resolveLocationClass(AnnotationLocation location) {
            // FlowPanel lookups take Widget's annotations instead.
            if (location.classLocation == FlowPanel.class) {
                return Widget.class;
            }
            if (location.classLocation == FormModel.FormElement.ValueContainer.class) {
                return ErtValueContainer.class;
            }
            // Other locations fall through to ErtContextResolver's mappings.
            return super.resolveLocationClass(location);
        }

        @Override
        public NodeEditorContext getNodeEditorContext() {
            // Unchecked cast: a root model that is not a NodeEditorContext throws
            // ClassCastException.
            return (NodeEditorContext) getRootModel();
        }
    }

    @Directed.Transform(ErtValue.class)
    public static class ErtValueModelTransformAnnotation extends Model {
    }
}
