// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Shows the value as a label, rendered by the Renderer class of parameter RENDERER_CLASS (by default its display text).
 */
public class RenderedLabelCustomiser implements Customiser {
	public static final String RENDERER_CLASS = "RENDERER_CLASS";
}
