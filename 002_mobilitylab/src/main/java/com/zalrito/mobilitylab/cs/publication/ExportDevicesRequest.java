/*
 * Defines a content request with JAXB registration whose nested definition exists only to name the
 * publication type "export-devices". Creating the request installs that definition, and the typed
 * getter and setter read and write the contentDefinition field inherited from ContentRequestBase.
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
public class ExportDevicesRequest extends
		ContentRequestBase<ExportDevicesRequest.ExportDevicesContentDefinition> {
	public ExportDevicesRequest() {
		setContentDefinition(new ExportDevicesContentDefinition());
	}

	@Override
	public ExportDevicesContentDefinition getContentDefinition() {
		// The cast matches what the constructor stores, an ExportDevicesContentDefinition, so a
		// freshly built request returns that instance.
		return (ExportDevicesContentDefinition) contentDefinition;
	}

	@Override
	public void setContentDefinition(
			ExportDevicesContentDefinition contentDefinition) {
		this.contentDefinition = contentDefinition;
	}

	public static class ExportDevicesContentDefinition
			implements ContentDefinition, Serializable {
		public String getPublicationType() {
			return "export-devices";
		}
	}
}
