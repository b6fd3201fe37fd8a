// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform.spi;

/**
 * Maps a framework interface (e.g. the user type) to the application class
 * implementing it; null if the application has none.
 */
public interface ImplementationLookup {
	Class getImplementation(Class interfaceClass);
}
