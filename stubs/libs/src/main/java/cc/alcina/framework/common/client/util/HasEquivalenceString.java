// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

/**
 * Objects of type T that are equivalent (the same thing in substance, though
 * possibly different instances or ids) return the same equivalence string.
 */
public interface HasEquivalenceString<T> {
	String equivalenceString();
}
