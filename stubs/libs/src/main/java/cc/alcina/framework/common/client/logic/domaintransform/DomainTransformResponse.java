// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import java.io.Serializable;

/**
 * The server's answer to a DomainTransformRequest.
 */
public class DomainTransformResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private DomainTransformRequest request;

	private int requestId;

	private int transformsProcessed;

	public DomainTransformRequest getRequest() {
		return this.request;
	}

	/**
	 * The id of the request this answers.
	 */
	public int getRequestId() {
		return this.requestId;
	}

	/**
	 * How many of the request's transforms the server applied.
	 */
	public int getTransformsProcessed() {
		return this.transformsProcessed;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public void setTransformsProcessed(int transformsProcessed) {
		this.transformsProcessed = transformsProcessed;
	}

	public void setRequest(DomainTransformRequest request) {
		this.request = request;
	}
}
