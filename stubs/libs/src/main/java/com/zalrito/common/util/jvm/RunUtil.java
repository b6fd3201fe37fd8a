// Stand-in for the maker's library class com.zalrito.common.util.jvm.RunUtil (not published): the same
// class as com.zalrito.common.jvm.util.RunUtil under the second package name its callers import.
package com.zalrito.common.util.jvm;

public class RunUtil extends com.zalrito.common.jvm.util.RunUtil {
}
