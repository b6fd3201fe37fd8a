// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.transform;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.entity.ObjectUtil;

/**
 * A stored transform event: the event's fields plus the request it came in, the server commit
 * date and the user. The application's entity subclass maps id, request, class refs and user.
 */
@MappedSuperclass
public abstract class DomainTransformEventPersistent extends DomainTransformEvent {
	private static final long serialVersionUID = 1L;

	private DomainTransformRequestPersistent domainTransformRequestPersistent;

	private Date serverCommitDate;

	/**
	 * Called just before the event is stored (the subclass may fill derived columns).
	 */
	public void beforeTransformCommit(EntityManager entityManager) {
	}

	@Transient
	public DomainTransformRequestPersistent getDomainTransformRequestPersistent() {
		return this.domainTransformRequestPersistent;
	}

	public Date getServerCommitDate() {
		return this.serverCommitDate;
	}

	@Transient
	public abstract IUser getUser();

	public void setDomainTransformRequestPersistent(
			DomainTransformRequestPersistent domainTransformRequestPersistent) {
		this.domainTransformRequestPersistent = domainTransformRequestPersistent;
	}

	public void setServerCommitDate(Date serverCommitDate) {
		this.serverCommitDate = serverCommitDate;
	}

	public abstract void setUser(IUser user);

	/**
	 * Takes the fields of the (client) event.
	 */
	public void wrap(DomainTransformEvent event) {
		ObjectUtil.copyBeanProperties(event, this, null, true);
		// copying the in-memory value (null when read from the wire) resets the text form
		setNewStringValue(event.getNewStringValue());
	}
}
