// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.widget;

import java.io.Serializable;

/**
 * A file chosen in a file selector: its name, content type and bytes.
 * clear() drops the content once it has been used.
 */
public class FileData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileName;

	private String mimeType;

	private byte[] bytes;

	public void clear() {
		bytes = null;
	}

	public byte[] getBytes() {
		return this.bytes;
	}

	/**
	 * The part of the file name after its last dot, lower case ("" if none).
	 */
	public String getExtension() {
		if (fileName == null || fileName.lastIndexOf('.') < 0) {
			return "";
		}
		return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
