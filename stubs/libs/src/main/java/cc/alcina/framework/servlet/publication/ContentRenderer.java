// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.servlet.publication;

import java.io.InputStream;

import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.PublicationContent;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;

/**
 * Second step of a publication: registered under (ContentRenderer, content
 * class), it renders the prepared content; renderContent() leaves the output
 * in results.stream.
 */
public abstract class ContentRenderer<CD extends ContentDefinition, PC extends PublicationContent, DM extends ContentRequestBase<CD>> {
	protected CD contentDefinition;

	protected PC publicationContent;

	protected DM deliveryModel;

	protected ContentRendererResults results = new ContentRendererResults();

	public ContentRendererResults getResults() {
		return this.results;
	}

	public void render(CD contentDefinition, PC publicationContent,
			DM deliveryModel, long publicationId, long publicationUserId)
			throws Exception {
		this.contentDefinition = contentDefinition;
		this.publicationContent = publicationContent;
		this.deliveryModel = deliveryModel;
		renderContent(publicationId, publicationUserId);
	}

	protected abstract void renderContent(long publicationId,
			long publicationUserId) throws Exception;

	/**
	 * The rendered output.
	 */
	public static class ContentRendererResults {
		public InputStream stream;
	}

	/**
	 * Base of the (XML-serializable) wrappers that record what was rendered:
	 * the content, definition and request of a publication.
	 */
	public abstract static class RenderTransformWrapper {
	}
}
