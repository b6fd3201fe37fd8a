// Stand-in for the alcina framework enum of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.entity.place;

/**
 * What an entity place does with its entity.
 */
public enum EntityAction {
	VIEW, EDIT, CREATE;

	public boolean isEditable() {
		return this != VIEW;
	}
}
