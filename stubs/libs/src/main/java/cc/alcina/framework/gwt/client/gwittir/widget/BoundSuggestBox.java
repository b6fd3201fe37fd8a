// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.widget;

import com.google.gwt.user.client.ui.SuggestOracle;

/**
 * A suggest box bound to a property. Only its request type is used here: what
 * the server is asked for suggestions of.
 */
public class BoundSuggestBox {
	/**
	 * A suggestion request naming the class of the objects suggested and a
	 * hint for the context it is made in.
	 */
	public static class BoundSuggestOracleRequest extends SuggestOracle.Request {
		private static final long serialVersionUID = 1L;

		private String targetClassName;

		private String hint;

		public String getHint() {
			return this.hint;
		}

		public String getTargetClassName() {
			return this.targetClassName;
		}

		public void setHint(String hint) {
			this.hint = hint;
		}

		public void setTargetClassName(String targetClassName) {
			this.targetClassName = targetClassName;
		}
	}
}
