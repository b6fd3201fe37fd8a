// Stand-in for the maker's library class com.zalrito.common.util.jvm.ZipUtil (not published): the same
// class as com.zalrito.common.jvm.util.ZipUtil under the second package name its callers import.
package com.zalrito.common.util.jvm;

public class ZipUtil extends com.zalrito.common.jvm.util.ZipUtil {
}
