/*
 * Place and tokenizer for sessions. The place yields a new SessionSearchDefinition on each call
 * and declares no permission beyond MxEntityPlace's Auditors rule, while the tokenizer maps
 * Session to a one-word prefix.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.search.session.SessionSearchDefinition;

public class SessionPlace extends MxEntityPlace<SessionSearchDefinition> {
	@Override
	protected SessionSearchDefinition createSearchDefinition() {
		return new SessionSearchDefinition();
	}

	public static class SessionPlaceTokenizer extends
			EntityPlaceTokenizer<Session, SessionSearchDefinition, SessionPlace> {
		@Override
		public Class<Session> getModelClass() {
			return Session.class;
		}

		@Override
		public String getPrefix() {
			return "session";
		}
	}
}
