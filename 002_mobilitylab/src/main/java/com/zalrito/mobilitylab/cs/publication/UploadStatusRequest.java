/*
 * Forms a JAXB-registered content request for the "upload-status" publication type. Its nested
 * definition holds no state beyond that type name; the constructor sets one up, and the overridden
 * accessors keep the inherited contentDefinition field typed as UploadStatusContentDefinition.
 */
package com.zalrito.mobilitylab.cs.publication;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.misc.JaxbContextRegistration;
import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@Registration({ JaxbContextRegistration.class })
public class UploadStatusRequest extends
		ContentRequestBase<UploadStatusRequest.UploadStatusContentDefinition> {
	public UploadStatusRequest() {
		setContentDefinition(new UploadStatusContentDefinition());
	}

	@Override
	public UploadStatusContentDefinition getContentDefinition() {
		// Each new request already holds the definition made in the constructor, so this cast
		// receives that instance unless it has been replaced through the setter.
		return (UploadStatusContentDefinition) contentDefinition;
	}

	@Override
	public void setContentDefinition(
			UploadStatusContentDefinition contentDefinition) {
		this.contentDefinition = contentDefinition;
	}

	public static class UploadStatusContentDefinition
			implements ContentDefinition, Serializable {
		public String getPublicationType() {
			return "upload-status";
		}
	}
}
