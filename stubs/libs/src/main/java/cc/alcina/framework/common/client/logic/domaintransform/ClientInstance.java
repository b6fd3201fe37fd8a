// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import cc.alcina.framework.common.client.logic.permissions.IUser;
import java.util.Date;

import cc.alcina.framework.common.client.logic.domain.VersionableEntity;

/**
 * A client process (one run of a client application) known to the server:
 * its authentication value (auth), the time of its last hello and its
 * address.
 */
@MappedSuperclass
public abstract class ClientInstance extends VersionableEntity<ClientInstance> {
	private static final long serialVersionUID = 1L;

	private Integer auth;

	private Date helloDate;

	private String ipAddress;

	/**
	 * The session this client instance was started in (the application's subclass maps it).
	 */
	@Transient
	public abstract AuthenticationSession getAuthenticationSession();

	/**
	 * The user of the client instance's authentication session (null if it has none).
	 */
	public IUser provideUser() {
		AuthenticationSession session = getAuthenticationSession();
		return session == null ? null : session.getUser();
	}

	public Integer getAuth() {
		return this.auth;
	}

	public void setAuth(Integer auth) {
		Integer old_auth = this.auth;
		this.auth = auth;
		propertyChangeSupport().firePropertyChange("auth", old_auth, auth);
	}

	public Date getHelloDate() {
		return this.helloDate;
	}

	public void setHelloDate(Date helloDate) {
		Date old_helloDate = this.helloDate;
		this.helloDate = helloDate;
		propertyChangeSupport().firePropertyChange("helloDate", old_helloDate, helloDate);
	}

	public String getIpAddress() {
		return this.ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		String old_ipAddress = this.ipAddress;
		this.ipAddress = ipAddress;
		propertyChangeSupport().firePropertyChange("ipAddress", old_ipAddress, ipAddress);
	}
}
