// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.actions.instances;

import cc.alcina.framework.common.client.actions.PermissibleAction;

/*
 * Base of the application's own actions on an object (besides view, edit, create, delete).
 */
public class NonstandardObjectAction extends PermissibleAction {
}
