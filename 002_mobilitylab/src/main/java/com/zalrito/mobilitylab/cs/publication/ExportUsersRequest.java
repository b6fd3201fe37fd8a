/*
 * Wraps the publication type "export-users" in a JAXB-registered content request: the nested
 * definition only reports that type, the constructor attaches a new instance of it, and the
 * overridden getter and setter store and retrieve it through the contentDefinition field inherited
 * from ContentRequestBase.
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
public class ExportUsersRequest extends
		ContentRequestBase<ExportUsersRequest.ExportUsersContentDefinition> {
	public ExportUsersRequest() {
		setContentDefinition(new ExportUsersContentDefinition());
	}

	@Override
	public ExportUsersContentDefinition getContentDefinition() {
		// Without the constructor's setContentDefinition call this would return null; with it, the
		// cast sees the nested type.
		return (ExportUsersContentDefinition) contentDefinition;
	}

	@Override
	public void setContentDefinition(
			ExportUsersContentDefinition contentDefinition) {
		this.contentDefinition = contentDefinition;
	}

	public static class ExportUsersContentDefinition
			implements ContentDefinition, Serializable {
		public String getPublicationType() {
			return "export-users";
		}
	}
}
