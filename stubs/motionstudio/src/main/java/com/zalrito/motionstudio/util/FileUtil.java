// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): the same
// file helpers as the library's com.zalrito.common.jvm.util.FileUtil, under the name its callers import.
package com.zalrito.motionstudio.util;

public class FileUtil extends com.zalrito.common.jvm.util.FileUtil {
}
