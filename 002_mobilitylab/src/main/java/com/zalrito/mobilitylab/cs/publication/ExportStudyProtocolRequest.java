/*
 * Describes a study-protocol export request registered for JAXB. Construction creates a content
 * definition with the StudyProtocol graph scope and export options that include metadata XML and
 * leave data uncompressed. A study picked on the form is linked only through the base object id
 * written by setStudy, and the delivery-mode and output-format getters are overridden to show
 * those fields to root access.
 */
package com.zalrito.mobilitylab.cs.publication;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.misc.JaxbContextRegistration;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.gwt.client.dirndl.model.FormEditableParameters;

import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.export.ExportRequest;
import com.zalrito.mobilitylab.cs.export.GraphScope;
import com.zalrito.mobilitylab.cs.persistent.Study;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@Registration({ JaxbContextRegistration.class })
public class ExportStudyProtocolRequest extends ExportRequest implements FormEditableParameters
{
    private Study study;

    public ExportStudyProtocolRequest(){
        setContentDefinition(new ExportContentDefinition());
        // These calls must follow setContentDefinition, because each one reads the definition back
        // from the field that call just wrote.
        getContentDefinition().setGraphScope(GraphScope.StudyProtocol);
        getContentDefinition().getExportOptions().setIncludeMetadataXml(true);
        getContentDefinition().getExportOptions().setCompressData(false);
    }

    @Override
    public ExportContentDefinition getContentDefinition(){
        return (ExportContentDefinition)contentDefinition;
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

    // Property serialization skips the study object; the serialized request identifies the study
    // only by the base object id.
    @Display(name = "Study", orderingHint = 2)
    @PropertySerialization(ignore = true)
    public Study getStudy(){
        return this.study;
    }

    @Override
    public void setContentDefinition(ExportContentDefinition contentDefinition){
        this.contentDefinition = contentDefinition;
    }

    public void setStudy(Study study){
        this.study = study;
        // Clearing the study resets the id to 0L, so swapping a chosen study for null removes its
        // id from the definition.
        if (study == null){
            this.getContentDefinition().setBaseObjectId(0L);
        } else {
            this.getContentDefinition().setBaseObjectId(study.getId());
        }
    }
}
