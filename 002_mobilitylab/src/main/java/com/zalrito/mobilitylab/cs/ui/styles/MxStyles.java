/*
 * Style type enum holding only the single constant PLACEHOLDER.
 */
package com.zalrito.mobilitylab.cs.ui.styles;

import cc.alcina.framework.gwt.client.dirndl.StyleType;

public enum MxStyles implements StyleType {
	PLACEHOLDER;
}
