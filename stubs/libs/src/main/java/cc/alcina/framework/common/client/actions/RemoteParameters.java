// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.actions;

import java.io.Serializable;

/*
 * Marker for the parameter objects of remote actions.
 */
public interface RemoteParameters extends Serializable {
}
