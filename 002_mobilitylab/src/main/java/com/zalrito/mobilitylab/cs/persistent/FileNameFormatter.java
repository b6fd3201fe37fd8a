/*
 * Groups the lookups for export file names and for the date formats used in them. The overloads
 * take an export definition, or its options, together with one trial, a list of trials, or
 * neither; one variant takes a study holder instead. The class is reflected and registered under
 * its own type, so instances can be looked up through the registry rather than constructed
 * directly.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;

import java.text.SimpleDateFormat;
import java.util.List;

@Reflected
@Registration(FileNameFormatter.class)
public class FileNameFormatter {
	
	public String generateCustomFileName(String format, ExportContentDefinition exportDef) {
		
		return null;
	}
	
	
	public String generateCustomFileName(String format, ExportContentDefinition exportDef,Trial trial) {
		
		return null;
	}
	
	
	public String generateCustomFileName(String pattern,ExportContentDefinition.ExportOptions opts,Trial trial) {
		return null;
	}
	
	
	public String generateCustomFileName(String pattern,ExportContentDefinition exportDef,List<Trial> trials) {
		return null;
	}
	

	public SimpleDateFormat getFilenameDateFormat(ExportContentDefinition exportDef) {
		return null;
	}
	
	public SimpleDateFormat getFilenameDateFormat(ExportContentDefinition exportDef,Trial trial) {
		return null;
	}
	
	public SimpleDateFormat getNowDateFormat(ExportContentDefinition exportDef) {
		return null;
	}


	public SimpleDateFormat getTrialDateFormat(ExportContentDefinition exportDef ) {
		return null;
	}
	public SimpleDateFormat getTrialDateFormat(ExportContentDefinition exportDef,Trial trial) {
		return null;
	}
	
	public SimpleDateFormat getTrialDOBFormat(HasStudy hasStudy) {
		return null;
	}

}
