// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.servlet.publication;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;
import cc.alcina.framework.common.client.publication.request.PublicationResult;

/**
 * Runs a publication: the ContentModelHandler registered for the request's
 * content definition class prepares the content, the ContentRenderer
 * registered for the content's class renders it, and the rendered stream is
 * delivered as a file (named by the request's suggested file name) in the
 * output folder.
 */
public class Publisher {
	private final File outputFolder;

	public Publisher(File outputFolder) {
		this.outputFolder = outputFolder;
	}

	public PublicationResult publish(
			ContentRequestBase<? extends ContentDefinition> request,
			long publicationId, long publicationUserId) throws Exception {
		ContentDefinition contentDefinition = request.getContentDefinition();
		ContentModelHandler handler = Registry.query(ContentModelHandler.class)
				.addKeys(contentDefinition.getClass()).impl();
		handler.prepare(contentDefinition, request);
		PublicationResult result = new PublicationResult();
		result.setPublicationId(publicationId);
		result.setHasResults(handler.hasResults());
		if (!handler.hasResults()) {
			return result;
		}
		ContentRenderer renderer = Registry.query(ContentRenderer.class)
				.addKeys(handler.getPublicationContent().getClass()).impl();
		renderer.render(request.getContentDefinition(),
				handler.getPublicationContent(), request, publicationId,
				publicationUserId);
		String fileName = request.getSuggestedFileName() != null
				? request.getSuggestedFileName()
				: "publication-" + publicationId;
		outputFolder.mkdirs();
		File file = new File(outputFolder, new File(fileName).getName());
		try (InputStream stream = renderer.getResults().stream) {
			if (stream != null) {
				Files.copy(stream, file.toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				result.setFileName(file.getName());
				result.setFilePath(file.getPath());
			}
		}
		return result;
	}
}
