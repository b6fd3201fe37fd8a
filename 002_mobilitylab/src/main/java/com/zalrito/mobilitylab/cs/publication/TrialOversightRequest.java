/*
 * Collects the parameters for a trial-oversight publication, presented as an editable form and
 * readable and writable by logged-in users. A study selected on the form is kept in a transient
 * field, while setStudy records a locator for it in the nested content definition; that definition
 * also names the publication type and carries a flag for inlining ERT CSS. The delivery-mode and
 * output-format getters are overridden only so their display annotations can restrict those fields
 * to root.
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
 * Trial Oversight Request.
 */
@Bean
@ObjectPermissions(
    read = @Permission(access = AccessLevel.LOGGED_IN), 
    write = @Permission(access = AccessLevel.LOGGED_IN))
@XmlRootElement
public class TrialOversightRequest extends
	ContentRequestBase<TrialOversightRequest.TrialOversightContentDefinition> implements
	FormEditableParameters
{
	/**
	 * Not part of Java serialization, and its getter is skipped by property serialization and
	 * marked AlcinaTransient, so only the locator in the content definition identifies the study
	 * after serialization.
	 */
	private transient Study study;

	public TrialOversightRequest(){
		setContentDefinition(new TrialOversightContentDefinition());
	}

	@Override
	public TrialOversightContentDefinition getContentDefinition(){
		return (TrialOversightContentDefinition)contentDefinition;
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
    public void setContentDefinition(TrialOversightContentDefinition contentDefinition){
        this.contentDefinition = contentDefinition;
    }

    public void setStudy(Study study){
        this.study = study;
        // Example: setStudy(null) leaves both the transient field and the stored locator null, so
        // no earlier study remains referenced.
        this.getContentDefinition().setStudy(study == null ? null : study.toLocator());
    }

    public static class TrialOversightContentDefinition
    implements ContentDefinition, Serializable
    {
        /**
         * False unless setInlineErtCss is called; nothing in the request sets it.
         */
        private boolean inlineErtCss;
        private EntityLocator study;

		public String getPublicationType(){
            return "trial-oversight";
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
