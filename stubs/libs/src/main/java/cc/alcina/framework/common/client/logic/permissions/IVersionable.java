// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.permissions;

import java.util.Date;

/*
 * An object that records who created and last modified it, and when.
 */
public interface IVersionable {
	Date getCreationDate();

	IUser getCreationUser();

	Date getLastModificationDate();

	IUser getLastModificationUser();

	void setCreationDate(Date creationDate);

	void setCreationUser(IUser creationUser);

	void setLastModificationDate(Date lastModificationDate);

	void setLastModificationUser(IUser lastModificationUser);
}
