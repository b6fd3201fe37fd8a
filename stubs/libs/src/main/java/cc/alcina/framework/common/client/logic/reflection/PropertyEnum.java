// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.reflection;

/*
 * Implemented by enums whose constants name bean properties (constant name = property name).
 */
public interface PropertyEnum {
	String name();
}
