/*
 * Describes the reset-password navigation target: a phase (PRE by default) and an optional email,
 * turned to and from a history token by the nested tokenizer.
 */
package com.zalrito.mobilitylab.cs.actions.place;

import cc.alcina.framework.gwt.client.place.BasePlace;
import cc.alcina.framework.gwt.client.place.BasePlaceTokenizer;

public class ResetPasswordPlace extends BasePlace {
	public Phase phase = Phase.PRE;

	public String email;

	public static class ResetPasswordPlaceTokenizer
			extends BasePlaceTokenizer<ResetPasswordPlace> {
		@Override
		protected ResetPasswordPlace getPlace0(String token) {
			ResetPasswordPlace place = new ResetPasswordPlace();
			// Parts are read by position: one part keeps the defaults (PRE, null email), a second
			// part sets the phase, and a third sets the email.
			if (parts.length == 1) {
				return place;
			}
			place.phase = enumValue(Phase.class, parts[1]);
			if (parts.length == 2) {
				return place;
			}
			place.email = parts[2];
			return place;
		}

		@Override
		protected void getToken0(ResetPasswordPlace place) {
			// Phase is written before email, the same order getPlace0 reads them back.
			addTokenPart(place.phase);
			addTokenPart(place.email);
		}
	}

	public enum Phase {
		PRE, POST
	}
}
