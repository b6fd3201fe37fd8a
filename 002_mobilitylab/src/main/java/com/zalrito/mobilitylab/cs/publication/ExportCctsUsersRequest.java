/*
 * Represents a JAXB-registered content request whose definition holds only the fixed publication
 * type "export-ccts-users"; the constructor installs that definition, and the overridden accessors
 * narrow the inherited contentDefinition field to the nested type.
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
public class ExportCctsUsersRequest extends
		ContentRequestBase<ExportCctsUsersRequest.ExportCctsUsersContentDefinition> {
	public ExportCctsUsersRequest() {
		setContentDefinition(new ExportCctsUsersContentDefinition());
	}

	@Override
	public ExportCctsUsersContentDefinition getContentDefinition() {
		// Because the constructor stores a definition, a newly built request returns a non-null
		// value here; the cast relies on the field holding this nested type.
		return (ExportCctsUsersContentDefinition) contentDefinition;
	}

	@Override
	public void setContentDefinition(
			ExportCctsUsersContentDefinition contentDefinition) {
		this.contentDefinition = contentDefinition;
	}

	public static class ExportCctsUsersContentDefinition
			implements ContentDefinition, Serializable {
		public String getPublicationType() {
			return "export-ccts-users";
		}
	}
}
