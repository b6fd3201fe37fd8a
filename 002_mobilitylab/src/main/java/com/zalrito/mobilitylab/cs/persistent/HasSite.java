package com.zalrito.mobilitylab.cs.persistent;

/**
 *
 * Interface to signify that a subject can 'find' its site
 *
 */

public interface HasSite {
	/**
	 * The site this object belongs to.
	 */
	public Site provideSite();
}
