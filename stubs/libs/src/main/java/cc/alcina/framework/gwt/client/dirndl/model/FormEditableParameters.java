// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.model;

/**
 * Marks action parameters that are edited in a form before the action runs.
 */
public interface FormEditableParameters {
}
