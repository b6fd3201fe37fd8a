/*
 * Carries the request for the cluster roles export, with a content definition whose publication
 * type is the string "export-cluster-roles". It is a JAXB root element registered for the JAXB
 * context, so it can be written and read as XML.
 */
package com.zalrito.mobilitylab.cs.actions.cluster;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.misc.JaxbContextRegistration;
import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@Registration(JaxbContextRegistration.class)
public class ExportClusterRolesRequest
		extends
		ContentRequestBase<ExportClusterRolesRequest.ExportClusterRolesContentDefinition> {
	public ExportClusterRolesRequest() {
		setContentDefinition(new ExportClusterRolesContentDefinition());
	}

	/**
	 * Casts the inherited field; the constructor and the typed setter only ever put an
	 * ExportClusterRolesContentDefinition there.
	 */
	@Override
	public ExportClusterRolesContentDefinition getContentDefinition() {
		return (ExportClusterRolesContentDefinition) this.contentDefinition;
	}

	@Override
	public void setContentDefinition(ExportClusterRolesContentDefinition cd) {
		this.contentDefinition = cd;
	}

	/**
	 * Holds no state; only its publication type string identifies it.
	 */
	public static class ExportClusterRolesContentDefinition
			implements ContentDefinition, Serializable {
		@Override
		public String getPublicationType() {
			return "export-cluster-roles";
		}
	}
}
