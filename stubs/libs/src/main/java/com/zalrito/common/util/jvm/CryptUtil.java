// Stand-in for the maker's library class com.zalrito.common.util.jvm.CryptUtil (not published): the same
// class as com.zalrito.common.jvm.util.CryptUtil under the second package name its callers import.
package com.zalrito.common.util.jvm;

public class CryptUtil extends com.zalrito.common.jvm.util.CryptUtil {
}
