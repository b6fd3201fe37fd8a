/*
 * Declares no members, so implementing it only tags a type.
 */
package com.zalrito.mobilitylab.cs.logic;

public interface RequiresContextCreationParentRule {

}
