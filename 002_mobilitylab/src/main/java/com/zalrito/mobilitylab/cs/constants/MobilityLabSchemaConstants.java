/*
 * Schema version held as a string, so in a text comparison "13" sorts before "9".
 */
package com.zalrito.mobilitylab.cs.constants;

public class MobilityLabSchemaConstants {
	public static final String VERSION = "13";
}
