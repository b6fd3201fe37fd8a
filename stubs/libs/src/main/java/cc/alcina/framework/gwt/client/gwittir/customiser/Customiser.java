// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Marks a class named in @Custom(customiserClass = ...): it chooses how the
 * UI shows and edits the annotated property. The constants of each customiser
 * are the names of the @NamedParameter values it reads.
 */
public interface Customiser {
}
