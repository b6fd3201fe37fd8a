// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): the library's
// com.zalrito.common.jvm.util.ApdmFile under the name its callers import.
package com.zalrito.motionstudio.models;

import java.io.File;
import java.util.Date;

public class ApdmFile extends com.zalrito.common.jvm.util.ApdmFile {
	public ApdmFile(File file, String caseIdString, String label, Date startDate, Date endDate) {
		super(file, caseIdString, label, startDate, endDate);
	}
}
