// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

/**
 * A transform request as a whole failed (its response says why).
 */
public class DomainTransformRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	private DomainTransformResponse domainTransformResponse;

	public DomainTransformRequestException() {
	}

	public DomainTransformRequestException(String message) {
		super(message);
	}

	public DomainTransformRequestException(Throwable cause) {
		super(cause);
	}

	public DomainTransformRequestException(
			DomainTransformResponse domainTransformResponse) {
		this.domainTransformResponse = domainTransformResponse;
	}

	public DomainTransformResponse getDomainTransformResponse() {
		return this.domainTransformResponse;
	}
}
