/*
 * Turns an export request into a downloadable zip through the publication pipeline. ContentHandler
 * prepares the request: it fills the delivery model from its properties, sets a fixed email
 * subject and switches the target format to ZIP. PublicationModelRenderer then runs the export
 * into a fresh temporary folder, zips the single result and hands an open stream on that zip back
 * through results. ExportTransformWrapper and ExportPublicationModel are JAXB-registered holders
 * whose public fields are serialized by field access.
 */
package com.zalrito.mobilitylab.export;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.misc.JaxbContextRegistration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.publication.FormatConversionTarget;
import cc.alcina.framework.common.client.publication.PublicationContent;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.JsonObjectSerializer;
import cc.alcina.framework.entity.SEUtilities;
import cc.alcina.framework.entity.util.ZipUtil;
import cc.alcina.framework.servlet.publication.ContentModelHandler;
import cc.alcina.framework.servlet.publication.ContentRenderer;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.export.ExportRequest;
import com.zalrito.mobilitylab.cs.export.GraphScope;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

public class ExportPublications {
	@XmlRootElement(name = "exportTransformWrapper")
	@XmlAccessorType(XmlAccessType.FIELD)
	@Registration(JaxbContextRegistration.class)
	public static class ExportTransformWrapper
			extends ContentRenderer.RenderTransformWrapper {
		public ExportPublicationModel pc;

		public ExportContentDefinition cd;

		public ExportRequest dm;

		public String description;
	}

	@Registration({ ContentModelHandler.class, ExportContentDefinition.class })
	public static class ContentHandler extends
			ContentModelHandler<ExportContentDefinition, ExportPublicationModel, ExportRequest> {
		@Override
		protected void prepareContent() throws Exception {
			deliveryModel.populateFromProperties();
			publicationContent = new ExportPublicationModel();
			ExportRequest dm = deliveryModel;
			String subject = "Clario Study Export";
			dm.setEmailSubject(subject);
			// change the target format to export zip
			deliveryModel.putFormatConversionTarget(FormatConversionTarget.ZIP);
			// Set true before any content exists; the renderer produces the actual output later.
			hasResults = true;
		}
	}

	@Registration({ ContentRenderer.class, ExportPublicationModel.class })
	public static class PublicationModelRenderer extends ContentRenderer<ExportContentDefinition, ExportPublicationModel, ExportRequest> {
		@Override
		protected void renderContent(long publicationId, long publicationUserId)
				throws Exception {
			ReturnStatus returnStatus = new ReturnStatus();
			// A fresh generated id per render keeps each export's output in its own folder.
			publicationContent.toFolder = Ax.format(
					"/tmp/apdm/mobilityexchange/export-%s",
					SEUtilities.generateId());
			// For a study data transfer the incoming definition is swapped for the one stored on
			// the study, so only its base ids carry over.
			if (contentDefinition.getGraphScope() == GraphScope.StudyDataTransfer) {
				contentDefinition = getExportContentDefinitionFromStudy(
						contentDefinition);
			}
			// Set after any swap, so the parent folder lands on the definition that is actually
			// exported.
			contentDefinition.getExportOptions()
					.setExportParentFolder(publicationContent.toFolder);
			File folder = new File(publicationContent.toFolder);
			folder.mkdirs();
			try {
				ExportUtil.doExport(contentDefinition, returnStatus);
				// todo - get object id from package... once brought to the server, perhaps an
				// export tree ... for now, assume one file
				File[] files = folder.listFiles();
				// Exactly one entry is accepted; zero or several entries fail the render, and the
				// finally block still deletes the folder.
				if (files.length == 0) {
					throw new RuntimeException("No files in output folder");
				} else if (files.length > 1) {
					throw new RuntimeException(
							"Multiple files found in output folder. Expecting one.");
				} else {
					File exportFolder = files[0];
					File exportFile = exportFolder;
					// The zip is the folder path with .zip appended, such as export-<id>.zip
					// beside export-<id>, so deleting the folder in finally leaves the zip and the
					// stream on it in place.
					File outputFile = new File(
							Ax.format("%s.zip", folder.getPath()));
					deliveryModel.setSuggestedFileName(outputFile.getName());
					File[] children = exportFolder.listFiles();
					// When the single entry holds exactly one child, that child is zipped instead
					// of the wrapping folder; otherwise the whole entry is zipped.
					if (children.length == 1) {
						exportFile = children[0];
					}
					new ZipUtil().createZip(outputFile, exportFile,
							new LinkedHashMap<>());
					results.stream = new FileInputStream(outputFile);
				}
			} finally {
				SEUtilities.deleteDirectory(folder);
			}
		}

		// Loads the study by the definition's id and local id, deserializes its stored JSON
		// data-transfer specification into a new definition, then copies those two ids onto it;
		// every other field of the incoming definition is dropped.
		private ExportContentDefinition getExportContentDefinitionFromStudy(
				ExportContentDefinition exportDef) {
			long studyId = exportDef.getBaseObjectId();
			long studyLocalId = exportDef.getBaseObjectLocalId();
			Study study = ModelProvider.getInstance().getStudy(studyId,
					studyLocalId);
			String studyDataTransferSpecification = study
					.properties().provideDataTransferSpecification();
			JsonObjectSerializer serializer = Registry
					.impl(JsonObjectSerializer.class);
			ExportContentDefinition studyExportDefinition = serializer
					.deserialize(studyDataTransferSpecification,
							ExportContentDefinition.class);
			studyExportDefinition.setBaseObjectId(studyId);
			studyExportDefinition.setBaseObjectLocalId(studyLocalId);
			return studyExportDefinition;
		}
	}

	@XmlRootElement
	@XmlAccessorType(XmlAccessType.FIELD)
	@Registration(JaxbContextRegistration.class)
	public static class ExportPublicationModel implements PublicationContent {
		/**
		 * Set by renderContent to the temporary folder of the current render.
		 */
		public String toFolder;
	}
}
