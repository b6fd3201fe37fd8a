// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.serializer;

/*
 * Marker for types serialized as a property tree.
 */
public interface TreeSerializable {
}
