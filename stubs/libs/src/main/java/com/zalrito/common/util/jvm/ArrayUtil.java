// Stand-in for the maker's library class com.zalrito.common.util.jvm.ArrayUtil (not published): the same
// class as com.zalrito.common.jvm.util.ArrayUtil under the second package name its callers import.
package com.zalrito.common.util.jvm;

public class ArrayUtil extends com.zalrito.common.jvm.util.ArrayUtil {
}
