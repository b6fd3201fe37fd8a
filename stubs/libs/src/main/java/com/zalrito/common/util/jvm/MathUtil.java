// Stand-in for the maker's library class com.zalrito.common.util.jvm.MathUtil (not published): the same
// class as com.zalrito.common.jvm.util.MathUtil under the second package name its callers import.
package com.zalrito.common.util.jvm;

public class MathUtil extends com.zalrito.common.jvm.util.MathUtil {
}
