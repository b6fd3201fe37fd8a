// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.publication.request;

import java.io.Serializable;

/**
 * What a publication produced: its id, the name and location of the file
 * delivered, and whether the content had any results at all.
 */
public class PublicationResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private long publicationId;

	private String fileName;

	private String filePath;

	private boolean hasResults;

	public String getFileName() {
		return this.fileName;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public long getPublicationId() {
		return this.publicationId;
	}

	public boolean isHasResults() {
		return this.hasResults;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setHasResults(boolean hasResults) {
		this.hasResults = hasResults;
	}

	public void setPublicationId(long publicationId) {
		this.publicationId = publicationId;
	}
}
