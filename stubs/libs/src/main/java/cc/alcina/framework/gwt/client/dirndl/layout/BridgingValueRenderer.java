// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.layout;

/**
 * Renderer key: renders a form or table value model with the bound widget
 * of its field.
 */
public class BridgingValueRenderer {
}
