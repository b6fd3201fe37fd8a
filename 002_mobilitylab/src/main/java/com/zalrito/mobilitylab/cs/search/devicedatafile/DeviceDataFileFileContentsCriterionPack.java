/*
 * Full-text search over uploaded device file contents. The file pairs a text criterion type and
 * its searchable with a handler that tests each DeviceDataFile against the entered text. File
 * bytes come from a provider supplied by the registry. The handler reads them either as raw bytes,
 * for a hex pattern, or as a UTF-8 string, for substring or regex matching.
 */
package com.zalrito.mobilitylab.cs.search.devicedatafile;

import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

public class DeviceDataFileFileContentsCriterionPack {
	@TypeSerialization("filecontents")
	@SearchDefinitionSerializationInfo("filecontents")
	public static class FileContentsCriterion extends TextCriterion {
	}

	public static class CriterionHandler
			extends DeviceDataFileCriterionHandler<FileContentsCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<FileContentsCriterion, DeviceDataFile> {
		@Override
		public int queryCost() {
			return 1;
		}

		@Override
		public boolean normaliseCase() {
			return false;
		}

		/**
		 * Prefix that marks a search text as a hex byte pattern; for example, "__hex:0aff" looks
		 * for the bytes 0x0a followed by 0xff.
		 */
		private static final String HEX = "__hex:";

		@Override
		public boolean test(DeviceDataFile file, String text) {
			// Only files whose upload finished, whose content is still on the server and which are
			// not deleted are read; any other file never matches.
			if (!file.isUploadCompleted()) {
				return false;
			}
			if (file.isUploadedContentDeletedFromServerFs()) {
				return false;
			}
			if (file.provideDeleted()) {
				return false;
			}
			if (text.startsWith(HEX)) {
				String bytesText = text.substring(HEX.length());
				// An odd number of digits cannot form whole bytes, so the file is rejected. Any
				// digit pair that does not parse as hex also rejects it.
				if (bytesText.length() % 2 != 0) {
					return false;
				}
				byte[] bytes = new byte[bytesText.length() / 2];
				for (int idx = 0; idx + 1 < bytesText.length(); idx += 2) {
					String nibbles = bytesText.substring(idx, idx + 2);
					byte b;
					try {
						b = (byte) Integer.parseInt(nibbles, 16);
					} catch (NumberFormatException e) {
						return false;
					}
					bytes[idx / 2] = b;
				}
				byte[] fileBytes = DeviceDataFileContentProvider.get()
						.getFileBytes(file);
				if (CommonUtils.indexOf(fileBytes, 0, fileBytes.length, bytes,
						0, bytes.length, 0) >= 0) {
					return true;
				}
				return false;
			}
			// Plain text is tried first as a substring. Only if that fails is it treated as a
			// regular expression, which must match the whole contents.
			String contents = DeviceDataFileContentProvider.get()
					.getFileString(file);
			if (contents.contains(text)) {
				return true;
			}
			// A malformed pattern makes matches throw; the exception is caught here, so it counts
			// as no match instead of failing the search.
			try {
				if (!contents.matches(text)) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	}

	public interface DeviceDataFileContentProvider {
		static DeviceDataFileContentProvider get() {
			return Registry.impl(DeviceDataFileContentProvider.class);
		}

		byte[] getFileBytes(DeviceDataFile file);

		/**
		 * A decoding failure is logged, and empty contents are returned instead of the exception
		 * propagating.
		 */
		default String getFileString(DeviceDataFile file) {
			try {
				return new String(getFileBytes(file), "UTF-8");
			} catch (Exception e) {
				Ax.simpleExceptionOut(e);
				return "";
			}
		}
	}

	static class Searchable
			extends BaseTextCriterionPack.SubTextCriterionSearchable {
		public Searchable() {
			super(FileContentsCriterion.class, "", "File contents");
		}
	}
}
