// Stand-in for the alcina framework enum of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

/**
 * The kind of change a DomainTransformEvent records.
 */
public enum TransformType {
	CREATE_OBJECT, DELETE_OBJECT, CHANGE_PROPERTY_SIMPLE_VALUE,
	CHANGE_PROPERTY_REF, NULL_PROPERTY_REF, ADD_REF_TO_COLLECTION,
	REMOVE_REF_FROM_COLLECTION
}
