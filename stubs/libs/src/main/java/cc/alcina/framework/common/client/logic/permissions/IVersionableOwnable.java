// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.permissions;

/*
 * An object with an owning user and group (AccessLevel.ADMIN_OR_OWNER and GROUP checks).
 */
public interface IVersionableOwnable extends HasOwner {
	IGroup getOwnerGroup();

	void setOwner(IUser owner);

	void setOwnerGroup(IGroup ownerGroup);
}
