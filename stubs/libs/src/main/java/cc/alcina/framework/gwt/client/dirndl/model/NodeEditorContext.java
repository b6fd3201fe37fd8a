// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.model;

/**
 * The context editors of rendered nodes work in (whether editing is on).
 */
public interface NodeEditorContext {
	boolean isEditable();

	public interface Has {
		NodeEditorContext getNodeEditorContext();
	}
}
