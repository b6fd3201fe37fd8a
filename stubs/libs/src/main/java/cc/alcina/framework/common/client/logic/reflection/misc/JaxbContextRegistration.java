// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.reflection.misc;

/*
 * Registry key for the classes a JAXB context must know.
 */
public interface JaxbContextRegistration {
}
