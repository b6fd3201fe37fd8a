// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

/**
 * A transform could not be applied or was refused.
 */
public class DomainTransformException extends Exception {
	private static final long serialVersionUID = 1L;

	private DomainTransformExceptionType type = DomainTransformExceptionType.UNKNOWN;

	private DomainTransformEvent event;

	public DomainTransformException() {
	}

	public DomainTransformException(DomainTransformEvent event,
			DomainTransformExceptionType type) {
		this(event, type, null);
	}

	public DomainTransformException(DomainTransformEvent event,
			DomainTransformExceptionType type, String message) {
		super(message == null ? type + ": " + event : message);
		this.event = event;
		this.type = type;
	}

	public DomainTransformException(String message) {
		super(message);
	}

	public DomainTransformException(Throwable cause) {
		super(cause);
	}

	public DomainTransformEvent getEvent() {
		return this.event;
	}

	public DomainTransformExceptionType getType() {
		return this.type;
	}

	public void setEvent(DomainTransformEvent event) {
		this.event = event;
	}

	public void setType(DomainTransformExceptionType type) {
		this.type = type;
	}

	public enum DomainTransformExceptionType {
		UNKNOWN, SOURCE_ENTITY_NOT_FOUND, TARGET_ENTITY_NOT_FOUND,
		PERMISSIONS_EXCEPTION, UNRECOGNIZED_DOMAIN_CLASS, INVALID_PROPERTY,
		FK_CONSTRAINT_EXCEPTION, OPTIMISTIC_LOCK_EXCEPTION
	}
}
