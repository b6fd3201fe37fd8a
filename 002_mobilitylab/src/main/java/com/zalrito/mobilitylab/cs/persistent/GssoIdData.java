package com.zalrito.mobilitylab.cs.persistent;

/**
 *
 * A GSSO ID
 * 
 */
public class GssoIdData {
	/**
	 * Filled by ErtGssoUser.asGssoIdData from the token's "sub" and "email" claims.
	 */
	public String userId;
	public String userEmail;
}
