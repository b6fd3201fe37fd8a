/*
 * A data holder that links the objects in pair with a distance value.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import java.util.List;

public class AnchorDistance {
	
	public List<Object> pair; 
	public Float distance;
}
