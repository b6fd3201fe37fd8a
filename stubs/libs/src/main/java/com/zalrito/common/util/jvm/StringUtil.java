// Stand-in for the maker's library class com.zalrito.common.util.jvm.StringUtil (not published): the same
// class as com.zalrito.common.jvm.util.StringUtil under the second package name its callers import.
package com.zalrito.common.util.jvm;

public class StringUtil extends com.zalrito.common.jvm.util.StringUtil {
}
