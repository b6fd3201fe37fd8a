/*
 * Client history singleton that is registered as the AlcinaHistory implementation. It creates a
 * MobilityLabHistoryItem for each history state, gives the five tab tokens their display names,
 * and passes every history token change to onHistoryChanged.
 */
package com.zalrito.mobilitylab.cs;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.AlcinaHistory;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;

@Registration.Singleton(AlcinaHistory.class)
@Reflected
public class MobilityLabHistory extends AlcinaHistory<MobilityLabHistoryItem> implements ValueChangeHandler<String>  {
	public final static String BOOKMARKS_TAB = "bookmarks";
	public final static String STUDIES_TAB = "studies";
	public final static String SUBJECTS_TAB = "subjects";
	public final static String USERS_TAB = "users";
	public final static String AUDITORS_TAB = "auditors";

	/**
	 * The cast throws ClassCastException if some other AlcinaHistory subclass is registered.
	 */
	public static MobilityLabHistory get(){	
		return	(MobilityLabHistory) Registry.impl(AlcinaHistory.class); 
	}

	@Override
	public MobilityLabHistoryItem createHistoryInfo() {
		MobilityLabHistoryItem historyInfo =  new MobilityLabHistoryItem();
		return historyInfo;
	}

	protected void initTokenDisplayNames() {
		// The names are filled only while the map is empty, so repeated calls add nothing.
		if (tokenDisplayNames.size() == 0) {
			tokenDisplayNames.put(BOOKMARKS_TAB, "Bookmarks");
			tokenDisplayNames.put(STUDIES_TAB, "Studies");
			tokenDisplayNames.put(SUBJECTS_TAB, "Subjects");
			tokenDisplayNames.put(USERS_TAB, "Users");
			tokenDisplayNames.put(AUDITORS_TAB, "Auditors");
		}
	}
	
	@Override
	public void onValueChange(ValueChangeEvent<String> event) {	
		onHistoryChanged(event.getValue());
	}

}
