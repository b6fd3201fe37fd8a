// Stand-in for the maker's library class com.zalrito.common.util.hdf.ApdmHDFFile (not published): the same class as
// com.zalrito.common.hdf.util.ApdmHDFFile under the second package name its callers import.
package com.zalrito.common.util.hdf;

public class ApdmHDFFile extends com.zalrito.common.hdf.util.ApdmHDFFile {
}
