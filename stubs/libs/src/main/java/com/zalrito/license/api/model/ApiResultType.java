// Stand-in for the maker's licence library class of this name (not published; the licence server cannot be had): written from its callers in this project. It holds no key and grants no licence.
package com.zalrito.license.api.model;

/**
 * The licence server's answer to a request ("api_result" of its reply).
 */
public enum ApiResultType {
	ACTIVATIONS_OK, NO_LICENSES, LICENSE_EXPIRED_NO_ACTIVATIONS, LICENSE_EXPIRED_FOR_VERSION,
	LICENSE_NO_REMAINING_ACTIVATIONS
}
