/*
 * Models a content request, registered for JAXB, that asks for the publication type
 * "export-Sites"; its nested definition carries that type string and nothing else. The no-argument
 * constructor attaches the definition, and the overridden accessors expose the inherited
 * contentDefinition field as ExportSitesContentDefinition.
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
public class ExportSitesRequest extends
		ContentRequestBase<ExportSitesRequest.ExportSitesContentDefinition> {
	public ExportSitesRequest() {
		setContentDefinition(new ExportSitesContentDefinition());
	}

	@Override
	public ExportSitesContentDefinition getContentDefinition() {
		// Returns whatever the field holds, cast to the nested type; after construction that is
		// the definition created there.
		return (ExportSitesContentDefinition) contentDefinition;
	}

	@Override
	public void setContentDefinition(
			ExportSitesContentDefinition contentDefinition) {
		this.contentDefinition = contentDefinition;
	}

	public static class ExportSitesContentDefinition
			implements ContentDefinition, Serializable {
		public String getPublicationType() {
			return "export-Sites";
		}
	}
}
