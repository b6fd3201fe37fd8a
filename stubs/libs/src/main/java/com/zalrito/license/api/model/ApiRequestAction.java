// Stand-in for the maker's licence library class of this name (not published; the licence server cannot be had): written from its callers in this project. It holds no key and grants no licence.
package com.zalrito.license.api.model;

/**
 * What a request asks the licence server to do.
 */
public enum ApiRequestAction {
	UPDATE_CLIENT_ACTIVATIONS
}
