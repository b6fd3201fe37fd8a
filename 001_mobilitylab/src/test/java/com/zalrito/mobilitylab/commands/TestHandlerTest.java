package com.zalrito.mobilitylab.commands;

import static org.junit.Assert.assertTrue;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.servlets.PageSession;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * C12 (Tools > Test, shown in a research release): the developer command exports the study of
 * server id 1 as XML to the code's own folder /tmp/ODSExport.
 */
public class TestHandlerTest {
	@Test
	public void theStudyOfId1IsExportedToTheCodesFolder() throws Exception {
		PageSession.start();
		PageSession.post("add_study", "name", "Exported", "description", "", "isResearchRelease", "false");
		Study study = ModelProvider.getInstance().getStudyByName("Exported");
		// as a study synchronised from the exchange server: its server id
		TransformManager.get().setPersistentId(study, 1);
		File studyXml = new File("/tmp/ODSExport/study.xml");
		studyXml.delete();
		new TestHandler().execute(null);
		assertTrue(studyXml.isFile());
		assertTrue(Files.readString(studyXml.toPath()).contains("Exported"));
	}
}
