// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.servlet.publication;

import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.PublicationContent;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;

/**
 * First step of a publication: registered under (ContentModelHandler,
 * content definition class), it turns the request into the publication
 * content (prepareContent() sets publicationContent and hasResults).
 */
public abstract class ContentModelHandler<CD extends ContentDefinition, PC extends PublicationContent, DM extends ContentRequestBase<CD>> {
	protected CD contentDefinition;

	protected DM deliveryModel;

	protected PC publicationContent;

	protected boolean hasResults;

	public PC getPublicationContent() {
		return this.publicationContent;
	}

	public boolean hasResults() {
		return this.hasResults;
	}

	/**
	 * Prepares the content for the given definition and request.
	 */
	public void prepare(CD contentDefinition, DM deliveryModel)
			throws Exception {
		this.contentDefinition = contentDefinition;
		this.deliveryModel = deliveryModel;
		prepareContent();
	}

	protected abstract void prepareContent() throws Exception;
}
