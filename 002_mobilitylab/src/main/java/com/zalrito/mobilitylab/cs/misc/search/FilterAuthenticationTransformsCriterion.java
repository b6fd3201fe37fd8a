/*
 * Boolean enum criterion with no members of its own, and the only child type the authentication
 * filter group permits.
 */
package com.zalrito.mobilitylab.cs.misc.search;

import cc.alcina.framework.common.client.search.BooleanEnumCriterion;

public class FilterAuthenticationTransformsCriterion
		extends BooleanEnumCriterion {
}
