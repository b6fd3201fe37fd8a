/*
 * Search by file name for DeviceDataFile. A text criterion serialized as "filename" is paired with
 * a handler that matches it against each file's name, and with a searchable labelled "File name".
 */
package com.zalrito.mobilitylab.cs.search.devicedatafile;

import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

public class DeviceDataFileFileNameCriterionPack {
	@TypeSerialization("filename")
	@SearchDefinitionSerializationInfo("filename")
	public static class FileNameCriterion extends TextCriterion {
	}

	public static class CriterionHandler
			extends DeviceDataFileCriterionHandler<FileNameCriterion>
			implements
				BaseTextCriterionPack.BaseTextCriterionHandler<FileNameCriterion, DeviceDataFile> {
		@Override
		public boolean test(DeviceDataFile o, String text) {
			// SearchUtils compares the entered text with the file name ignoring case, so upper-
			// and lower-case spellings find the same files.
			return SearchUtils.containsIgnoreCase(text, o.getFileName());
		}
	}

	static class Searchable
			extends BaseTextCriterionPack.SubTextCriterionSearchable {
		public Searchable() {
			super(FileNameCriterion.class, "", "File name");
		}
	}
}
