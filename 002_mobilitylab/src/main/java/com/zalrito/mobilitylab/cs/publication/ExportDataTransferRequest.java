/*
 * Carries a study data-transfer export request, open to logged-in users for reading and writing.
 * Its content definition is created with the StudyDataTransfer graph scope, and the study chosen
 * on the form reaches it only through the base object id that setStudy writes. The delivery-mode
 * and output-format getters are overridden only to attach display annotations that show those
 * fields to root access.
 */
package com.zalrito.mobilitylab.cs.publication;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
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

@ObjectPermissions(
    read = @Permission(access = AccessLevel.LOGGED_IN), 
    write = @Permission(access = AccessLevel.LOGGED_IN))
@XmlRootElement
@Registration({ JaxbContextRegistration.class })
public class ExportDataTransferRequest extends ExportRequest implements FormEditableParameters
{
    private Study study;

    public ExportDataTransferRequest(){
        setContentDefinition(new ExportContentDefinition());
        // Runs after the definition is installed, because getContentDefinition reads back the
        // field the setter just wrote.
        getContentDefinition().setGraphScope(GraphScope.StudyDataTransfer);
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

    // The study object is kept out of property serialization, so the base object id is what
    // identifies the study in a serialized request.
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
        // Example: setStudy(null) writes 0L, so a previously selected study's id does not linger
        // in the definition.
        if (study == null) {
            this.getContentDefinition().setBaseObjectId(0L);
        } else {
            this.getContentDefinition().setBaseObjectId(study.getId());
        }
    }
}
