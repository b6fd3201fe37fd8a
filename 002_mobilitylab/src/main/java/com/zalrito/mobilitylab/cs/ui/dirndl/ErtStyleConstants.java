/*
 * Shared ERT colour strings; StatusTransformImpl repeats the WARN, ERROR and transparent values
 * inline.
 */
package com.zalrito.mobilitylab.cs.ui.dirndl;

public interface ErtStyleConstants {
	public static final String COLOR_OK = "#12a594";

	public static final String COLOR_OK_TRANSPARENT = "transparent";

	public static final String COLOR_WARN = "#f5d90a";

	public static final String COLOR_ERROR = "#e5484d";
}
