/*
 * Points dirndl annotation lookup at ERT-styled classes and restyles links before render.
 * Framework table, form and link types are redirected, by class and by property, to ERT
 * counterparts; StringInput editors get the es-input class; and links are turned into buttons. The
 * nested subclasses vary only the link handling.
 */
package com.zalrito.mobilitylab.cs.ui.dirndl.impl;

import cc.alcina.framework.common.client.logic.reflection.resolution.AnnotationLocation;
import cc.alcina.framework.common.client.reflection.Property;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.gwt.client.dirndl.annotation.Directed;
import cc.alcina.framework.gwt.client.dirndl.layout.ContextResolver;
import cc.alcina.framework.gwt.client.dirndl.model.FormModel;
import cc.alcina.framework.gwt.client.dirndl.model.Link;
import cc.alcina.framework.gwt.client.dirndl.model.TableModel;
import cc.alcina.framework.gwt.client.dirndl.model.edit.StringInput;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Objects;

/**
 * <p>
 * Used to resolve directed annotations based on the ERT design system and
 * styles.
 * </p>
 */
public class ErtContextResolver extends ContextResolver {
    /**
     * Global switch read on each resolve: true renders table and form value models through
     * ErtMobiliaValueModel, false through ErtValueModelTransformAnnotation and so through
     * ErtValue.
     */
    public static boolean useNodeEditors = false;
    /**
     * Nests li then button, so the default link mapping renders each link as a toolbar item
     * holding a button.
     */
    @Directed.Multiple({
            @Directed(tag = "li", className = "es-toolbar-item"),
            @Directed(tag = "button", className = "es-button") })
    public static class ErtButtonLink extends Link {
    }

    @Directed(tag = "button", className = "es-button")
    public static class ErtButtonNonLiWrappedLink extends Link {
    }

    public static class ErtContextResolverNonButtonLiLinks
            extends ErtContextResolver {
        public ErtContextResolverNonButtonLiLinks() {
            this.resolveModelAscends = false;
        }

        @Override
        protected Class resolveLocationClass(AnnotationLocation location) {
            Class<?> classLocation = location.classLocation;
            if (classLocation == Link.class) {
                return ErtNonButtonLink.class;
            }
            return super.resolveLocationClass(location);
        }

        /**
         * Calls ContextResolver.resolveModel directly, so links keep their tag and class name;
         * together with ErtNonButtonLink they render inside an li without becoming buttons.
         */
        @Override
        protected Object resolveModel(Object model) {
            // skips the link restyling of ErtContextResolver
            return super.resolveModelSuper(model);
        }
    }

    public static class ErtContextResolverNonButtonNonLiWrappedLinks
            extends ErtContextResolver {
        /**
         * Maps links to a bare button with no li wrapper, while the inherited resolveModel still
         * turns a-tags into buttons.
         */
        @Override
        protected Class resolveLocationClass(AnnotationLocation location) {
            Class<?> classLocation = location.classLocation;
            if (classLocation == Link.class) {
                return ErtButtonNonLiWrappedLink.class;
            }
            return super.resolveLocationClass(location);
        }
    }

    @Directed.Multiple({ @Directed(tag = "li", className = "es-toolbar-item"),
            @Directed })
    public static class ErtNonButtonLink extends Link {
    }

    /**
     * Public path to ContextResolver.resolveAnnotations that still reaches the base method if a
     * subclass overrides resolveAnnotations.
     */
    public <A extends Annotation> List<A> resolveAnnotationsSuper(Class<A> clazz,
            AnnotationLocation location) {
        return super.resolveAnnotations(clazz, location);
    }

    @Override
    protected Property resolveDirectedProperty0(Property property) {
        // A property declared on TableModel, TableColumn or TableCell is swapped for the
        // same-named property of its ERT counterpart, so that class's annotations apply; if the
        // lookup gives null, the original property is kept.
        Property override = null;
        if (property.getDeclaringType() == TableModel.class) {
            override = Reflections.at(ErtTable.ErtTableModel.class)
                    .property(property.getName());
        }
        if (property.getDeclaringType() == TableModel.TableColumn.class) {
            override = Reflections.at(ErtTable.ErtTableColumn.class)
                    .property(property.getName());
        }
        if (property.getDeclaringType() == TableModel.TableCell.class) {
            override = Reflections.at(ErtTable.ErtTableCell.class)
                    .property(property.getName());
        }
        if (override != null) {
            property = override;
        }
        return super.resolveDirectedProperty0(property);
    }

    @Override
    protected <A extends Annotation> List<A>
            resolveAnnotations1(Class<A> clazz, AnnotationLocation location) {
        // StringInput editors resolve through the annotation resolver using this resolver's
        // location mapping, and then the first Directed gets the class name es-input; the list
        // must be non-empty and its first element a Directed.Impl.
        if (clazz == Directed.class
                && location.classLocation == StringInput.Editor.class) {
            List<A> fromAnnotationResolver = annotationResolver.resolveAnnotations0(
                    clazz, location,
                    givenLocation -> resolveLocationClass((AnnotationLocation) givenLocation),
                    this);
            Directed.Impl impl = (Directed.Impl) fromAnnotationResolver.get(0);
            impl.setClassName("es-input");
            return fromAnnotationResolver;
        } else {
            return super.resolveAnnotations1(clazz, location);
        }
    }

    @Override
    protected Class resolveLocationClass(AnnotationLocation location) {
        // Each framework model type maps to its ERT counterpart, whose Directed annotations carry
        // ERT tags and class names; unmatched classes are returned unchanged.
        Class<?> classLocation = location.classLocation;
        if (classLocation == TableModel.class) {
            return ErtTable.ErtTableModel.class;
        }
        if (classLocation == TableModel.TableColumn.class) {
            return ErtTable.ErtTableColumn.class;
        }
        if (classLocation == FormModel.FormElement.class) {
            return ErtForm.ErtFormElement.class;
        }
        if (classLocation == FormModel.LabelModel.class) {
            return ErtForm.ErtLabelModel.class;
        }
        if (classLocation == TableModel.TableCell.class) {
            return ErtTable.ErtTableCell.class;
        }
        if (classLocation == TableModel.TableValueModel.class) {
            return useNodeEditors ? ErtContentCells.ErtMobiliaValueModel.class
                    : ErtContentCells.ErtValueModelTransformAnnotation.class;
        }
        if (classLocation == FormModel.FormValueModel.class) {
            return useNodeEditors ? ErtContentCells.ErtMobiliaValueModel.class
                    : ErtContentCells.ErtValueModelTransformAnnotation.class;
        }
        if (classLocation == Link.class) {
            return ErtButtonLink.class;
        }
        return location.classLocation;
    }

    @Override
    protected Object resolveModel(Object model) {
        // Mutates the link in place and returns the same object without calling
        // ContextResolver.resolveModel: tag a becomes button, and class primary-action becomes
        // es-button -es-primary. getTag must not be null, while a null class name is tolerated by
        // Objects.equals.
        if (model instanceof Link) {
            Link link = (Link) model;
            if (link.getTag().equals("a")) {
                link.setTag("button");
            }
            if (Objects.equals(link.getClassName(), "primary-action")) {
                link.setClassName("es-button -es-primary");
            }
        }
        return model;
    }

    /**
     * Lets subclasses reach ContextResolver.resolveModel past this class's link rewriting.
     */
    protected Object resolveModelSuper(Object model) {
        return super.resolveModel(model);
    }
}
