// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.csobjects;

import java.io.Serializable;

/**
 * What changed in the server's "knowns" (named state values) since a given
 * transform request, as text.
 */
public class KnownsDelta implements Serializable {
	private static final long serialVersionUID = 1L;

	private String serialized;

	public String getSerialized() {
		return this.serialized;
	}

	public void setSerialized(String serialized) {
		this.serialized = serialized;
	}
}
