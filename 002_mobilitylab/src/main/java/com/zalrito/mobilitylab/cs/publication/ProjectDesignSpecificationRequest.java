/*
 * Holds parameters for a project design specification publication, editable as a form and open to
 * logged-in users for reading and writing. The chosen study lives on the request only as a
 * transient object; setStudy turns it into an EntityLocator stored in the nested content
 * definition, which carries the publication type and an ERT CSS inlining flag. Delivery mode and
 * output format are re-exposed only to attach root-only display annotations.
 */
package com.zalrito.mobilitylab.cs.publication;

import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.gwt.client.dirndl.model.FormEditableParameters;

import com.zalrito.mobilitylab.cs.persistent.Study;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Project Design Specification Request.
 */
@Bean
@ObjectPermissions(
    read = @Permission(access = AccessLevel.LOGGED_IN), 
    write = @Permission(access = AccessLevel.LOGGED_IN))
@XmlRootElement
public class ProjectDesignSpecificationRequest extends
ContentRequestBase<ProjectDesignSpecificationRequest.ProjectDesignSpecificationContentDefinition> implements
FormEditableParameters
{

	/**
	 * Marked transient and, through its getter, excluded from property serialization, so a
	 * serialized request keeps the study only as the locator in its content definition.
	 */
	private transient Study study;

	public ProjectDesignSpecificationRequest(){
		setContentDefinition(new ProjectDesignSpecificationContentDefinition());
	}

	@Override
	public ProjectDesignSpecificationContentDefinition getContentDefinition(){
		return (ProjectDesignSpecificationContentDefinition)contentDefinition;
	}

	@Override
	@Display(name = "deliveryMode",
	visible = @Permission(access = AccessLevel.ROOT))
	public String getDeliveryMode(){
		return super.getDeliveryMode();
	}

	@Override
	@Display(name = "outputFormat",
	visible = @Permission(access = AccessLevel.ROOT))
	public String getOutputFormat(){
		return super.getOutputFormat();
	}

	@Display(name = "Study", orderingHint = 2)
	@PropertySerialization(ignore = true)
	@AlcinaTransient
	public Study getStudy(){
		return this.study;
	}

	@Override
	public void setContentDefinition(
			ProjectDesignSpecificationContentDefinition contentDefinition){
		this.contentDefinition = contentDefinition;
	}

	public void setStudy(Study study){
		this.study = study;
		// A null study stores a null locator, so clearing the study also clears the stored
		// reference.
		this.getContentDefinition().setStudy(study == null ? null : study.toLocator());
	}

	/**
	 * Both fields start at their defaults: inlineErtCss false and study null until setStudy on the
	 * request or setStudy here supplies a locator.
	 */
	public static class ProjectDesignSpecificationContentDefinition
	implements ContentDefinition, Serializable
	{
		private boolean inlineErtCss;
		private EntityLocator study;

		public String getPublicationType(){
			return "project-design-specification";
		}

		public EntityLocator getStudy() {
			return this.study;
		}

		public boolean isInlineErtCss() {
			return inlineErtCss;
		}

		public void setInlineErtCss(boolean inlineErtCss) {
			this.inlineErtCss = inlineErtCss;
		}

		public void setStudy(EntityLocator study) {
			this.study = study;
		}
	}
}
