/*
 * Bean for a metric group holding a name, display name and display colour, with a nested
 * comparator that orders groups by display name, ignoring case.
 */
package com.zalrito.mobilitylab.cs.models;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;

import java.util.Comparator;

@Bean
public class MetricGroup extends Bindable {

	public static class MetricGroupByDisplayName implements Comparator<MetricGroup> {

		@Override
		public int compare(MetricGroup group1, MetricGroup group2) {
			// Lowercases both display names before comparing, so "gait" and "Gait" compare equal;
			// a null display name on either group throws NullPointerException.
			int comp = group1.getDisplayName().toLowerCase().compareTo(group2.getDisplayName().toLowerCase());
			return comp;
		}
	}

	private String name;

	private String displayName;

	private String displayColor;

	public String getDisplayColor() {
		return displayColor;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getName() {
		return name;
	}

	public void setDisplayColor(String displayColor) {
		this.displayColor = displayColor;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setName(String name) {
		this.name = name;
	}

}
