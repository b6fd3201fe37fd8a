// Stand-in for the maker's library class com.zalrito.common.util.hdf.ApdmHDFUtils (not published): the same class as
// com.zalrito.common.hdf.util.ApdmHDFUtils under the second package name its callers import.
package com.zalrito.common.util.hdf;

public class ApdmHDFUtils extends com.zalrito.common.hdf.util.ApdmHDFUtils {
}
