// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.place;

import cc.alcina.framework.common.client.domain.search.BindableSearchDefinition;

/**
 * Tokens of bindable places: the prefix, then the object id if the place
 * shows one object ("study/12").
 */
public abstract class BindablePlaceTokenizer<E, SD extends BindableSearchDefinition, P extends BindablePlace<SD>>
		extends BasePlaceTokenizer<P> {
	/**
	 * The model class the places show.
	 */
	public abstract Class<E> getModelClass();

	@Override
	public abstract String getPrefix();

	@Override
	protected P getPlace0(String token) {
		P place = newPlace();
		if (parts.length > 1 && parts[1].matches("\\d+")) {
			place.id = Long.parseLong(parts[1]);
		}
		return place;
	}

	@Override
	protected void getToken0(P place) {
		if (place.id != 0) {
			addTokenPart(place.id);
		}
	}
}
