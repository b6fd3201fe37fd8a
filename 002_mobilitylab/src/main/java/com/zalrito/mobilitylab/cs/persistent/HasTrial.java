/*
 * Lets a property-change source report the trial it belongs to.
 */
package com.zalrito.mobilitylab.cs.persistent;

import com.totsp.gwittir.client.beans.SourcesPropertyChangeEvents;

public interface HasTrial extends SourcesPropertyChangeEvents{
	
	public Trial provideTrial();
}
