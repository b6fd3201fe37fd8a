// Stand-in for the maker's library class com.zalrito.common.util.jvm.XmlUtilCommon (not published): the same
// class as com.zalrito.common.jvm.util.XmlUtilCommon under the second package name its callers import.
package com.zalrito.common.util.jvm;

public class XmlUtilCommon extends com.zalrito.common.jvm.util.XmlUtilCommon {
}
