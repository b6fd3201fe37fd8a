/*
 * Model transforms that turn dirndl activities into tables: a bindable search activity becomes a
 * TableContainer and a categories activity becomes a TableModel. Each one delegates to a framework
 * transformer built per call and handed this transform's context node. The categories path uses a
 * subclass that adds an ADMIN-level class check.
 */
package com.zalrito.mobilitylab.cs.ui.dirndl.impl;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.gwt.client.dirndl.activity.DirectedBindableSearchActivity;
import cc.alcina.framework.gwt.client.dirndl.activity.DirectedCategoriesActivity;
import cc.alcina.framework.gwt.client.dirndl.layout.ModelTransform;
import cc.alcina.framework.gwt.client.dirndl.model.TableModel;
import cc.alcina.framework.gwt.client.place.CategoryNamePlace;

public class ErtDirectedActivities {
    public static class ErtDirectedBindableSearchActivityTransformer
            extends
            ModelTransform.AbstractContextSensitiveModelTransform<DirectedBindableSearchActivity, TableModel.DirectedEntitySearchActivityTransformer.TableContainer> {
        @Override
        public TableModel.DirectedEntitySearchActivityTransformer.TableContainer
                apply(DirectedBindableSearchActivity multipleActivity) {
            // A new framework transformer is built per call and given this transform's context
            // node before apply; the cast narrows its result to TableContainer.
            return (TableModel.DirectedEntitySearchActivityTransformer.TableContainer) new TableModel.DirectedEntitySearchActivityTransformer()
                    .withContextNode(node).apply(multipleActivity);
        }
    }

    public static class ErtDirectedCategoriesActivityTransformer
            extends
            ModelTransform.AbstractContextSensitiveModelTransform<DirectedCategoriesActivity, TableModel> {
        @Override
        public TableModel apply(DirectedCategoriesActivity activity) {
            // Uses the ERT subclass so that its isPermitted override below applies.
            TableModel tableModel = (TableModel) new DirectedCategoriesActivityTransformerErt()
                    .withContextNode(node).apply(activity);
            return tableModel;
        }
    }

    public static class DirectedCategoriesActivityTransformerErt
            extends
            cc.alcina.framework.gwt.client.dirndl.model.TableModel.DirectedCategoriesActivityTransformer {
        @Override
        protected boolean isPermitted(CategoryNamePlace place) {
            // Both checks must pass: the place's action permission, then class permission at ADMIN
            // level. For example, a user allowed the action but below ADMIN gets false.
            if (!PermissionsManager.get()
                    .isPermitted(place.ensureAction())) {
                return false;
            }
            AccessLevel level = AccessLevel.ADMIN;
            return PermissionsManager.get().isPermittedClass(place,
                    Permission.SimplePermissions.getPermission(level));
        }
    }
}
