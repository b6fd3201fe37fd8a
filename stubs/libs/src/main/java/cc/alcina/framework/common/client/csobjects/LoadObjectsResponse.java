// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.csobjects;

import java.io.Serializable;

/**
 * The answer to a LoadObjectsRequest.
 */
public class LoadObjectsResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/*
	 * The deltas that bring the client's domain up to date, in order.
	 */
	private java.util.List<cc.alcina.framework.common.client.logic.domaintransform.DomainModelDelta> deltas = new java.util.ArrayList<>();

	public java.util.List<cc.alcina.framework.common.client.logic.domaintransform.DomainModelDelta> getDeltas() {
		return this.deltas;
	}

	public void setDeltas(
			java.util.List<cc.alcina.framework.common.client.logic.domaintransform.DomainModelDelta> deltas) {
		this.deltas = deltas;
	}
}
