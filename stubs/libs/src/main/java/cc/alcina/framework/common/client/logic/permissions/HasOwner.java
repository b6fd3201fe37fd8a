// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.permissions;

public interface HasOwner {
	IUser getOwner();
}
