/*
 * Lets a class hand out its MobilityLabObjects through one getter.
 */
package com.zalrito.mobilitylab.cs.csobjects;

public interface MobilityLabObjectsProvider {
	public MobilityLabObjects getMobilityLabObjects();

}
