// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.csobjects;

import java.io.Serializable;

/**
 * A client's request for its initial objects.
 */
public class LoadObjectsRequest implements Serializable {
	private static final long serialVersionUID = 1L;
}
