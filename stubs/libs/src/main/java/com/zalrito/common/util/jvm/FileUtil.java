// Stand-in for the maker's library class com.zalrito.common.util.jvm.FileUtil (not published): the same
// class as com.zalrito.common.jvm.util.FileUtil under the second package name its callers import.
package com.zalrito.common.util.jvm;

public class FileUtil extends com.zalrito.common.jvm.util.FileUtil {
}
