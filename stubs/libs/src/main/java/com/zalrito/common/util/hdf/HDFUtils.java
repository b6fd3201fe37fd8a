// Stand-in for the maker's library class com.zalrito.common.util.hdf.HDFUtils (not published): the same class as
// com.zalrito.common.hdf.util.HDFUtils under the second package name its callers import.
package com.zalrito.common.util.hdf;

public class HDFUtils extends com.zalrito.common.hdf.util.HDFUtils {
}
