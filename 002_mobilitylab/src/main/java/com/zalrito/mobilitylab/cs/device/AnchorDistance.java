/*
 * Holds an untyped pair list and a boxed, possibly null, float distance.
 */
package com.zalrito.mobilitylab.cs.device;

import java.util.List;

public class AnchorDistance {

    public List<Object> pair;

    public Float distance;
}
