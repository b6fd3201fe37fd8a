// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Application navigation history: each history token is parsed into an item
 * (made by the subclass's createHistoryInfo), which becomes the current item
 * and is passed to the listeners. tokenDisplayNames maps tab tokens to their
 * titles; subclasses fill it in initTokenDisplayNames.
 */
public abstract class AlcinaHistory<I extends AlcinaHistoryItem> {
	protected Map<String, String> tokenDisplayNames = new LinkedHashMap<>();

	private I currentEvent;

	private final List<Consumer<I>> listeners = new ArrayList<>();

	public void addHistoryListener(Consumer<I> listener) {
		listeners.add(listener);
	}

	public abstract I createHistoryInfo();

	public I getCurrentEvent() {
		return this.currentEvent;
	}

	/**
	 * The title of a tab token, or null if it has none.
	 */
	public String getTokenDisplayName(String token) {
		initTokenDisplayNames();
		return tokenDisplayNames.get(token);
	}

	/**
	 * Parses the token into the current item and notifies the listeners.
	 */
	public void onHistoryChanged(String token) {
		I item = parseToken(token);
		currentEvent = item;
		new ArrayList<>(listeners).forEach(listener -> listener.accept(item));
	}

	public I parseToken(String token) {
		I item = createHistoryInfo();
		item.parseToken(token);
		return item;
	}

	public void removeHistoryListener(Consumer<I> listener) {
		listeners.remove(listener);
	}

	protected void initTokenDisplayNames() {
	}
}
