// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.widget;

/**
 * An object that can be offered by a suggest box: toSuggestionString() is the
 * text shown for it.
 */
public interface BoundSuggestOracleResponseType {
	String toSuggestionString();

	/**
	 * Marks a model class whose objects are chosen through a suggest box.
	 */
	public interface BoundSuggestOracleModel {
	}
}
