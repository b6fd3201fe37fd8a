// Stand-in for the maker's library class com.zalrito.common.util.jvm.ReturnStatus (not published): the same
// class as com.zalrito.common.jvm.util.ReturnStatus under the second package name its callers import.
package com.zalrito.common.util.jvm;

public class ReturnStatus extends com.zalrito.common.jvm.util.ReturnStatus {
}
