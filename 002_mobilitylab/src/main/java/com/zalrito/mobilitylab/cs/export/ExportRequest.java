/*
 * Builds an export request that defaults to download delivery and carries an
 * ExportContentDefinition, which the constructor creates empty. populateFromProperties handles a
 * request whose definition arrives as JSON in its properties: it takes that definition's scope,
 * options, search and filters, and keeps the definition object the request already holds. The
 * class is registered for JAXB and marked for non-flat serialization, and Jackson omits
 * default-valued properties.
 */
package com.zalrito.mobilitylab.cs.export;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.misc.JaxbContextRegistration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.publication.ContentDeliveryType;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.JsonObjectSerializer;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
@Registration(JaxbContextRegistration.class)
@TypeSerialization(flatSerializable=false)
public class ExportRequest extends ContentRequestBase<ExportContentDefinition> {
	/**
	 * Property key whose value is the JSON text of an ExportContentDefinition; its presence is
	 * what makes populateFromProperties act.
	 */
	public final static transient String PROPERTY_PARAMETER_SERIALIZED_DEF = "PROPERTY_SERIALIZED_DEF";
	
	/**
	 * Property key whose string value is handed to populateAnalysisScopeFromString on the
	 * deserialized definition.
	 */
	public final static transient String PROPERTY_PARAMETER_FLAVOR = "PROPERTY_PARAMETER_FLAVOR";
	
	public ExportRequest() {
		putContentDeliveryType(ContentDeliveryType.DOWNLOAD);
		setContentDefinition(new ExportContentDefinition());
	}
	
	@Override
	public ExportContentDefinition getContentDefinition() {
		return (ExportContentDefinition) contentDefinition;
	}
	
	@Override
	public void setContentDefinition(ExportContentDefinition contentDefinition) {
		this.contentDefinition = contentDefinition;
	}
	
	public void populateFromProperties() {
		// Without the serialized definition the method leaves the request untouched; both property
		// values are cast to String, so a value of another type throws ClassCastException.
		if(getProperties().containsKey(PROPERTY_PARAMETER_SERIALIZED_DEF)){
			JsonObjectSerializer serializer = Registry.impl(JsonObjectSerializer.class);
			ExportContentDefinition exportDef = serializer.deserialize((String) getProperties().get(PROPERTY_PARAMETER_SERIALIZED_DEF), ExportContentDefinition.class);
			exportDef.populateAnalysisScopeFromString((String) getProperties().get(PROPERTY_PARAMETER_FLAVOR));
			// The existing definition object stays in place and receives only graph scope, export
			// options, transform search definition and trial filters from the deserialized one, so
			// fields not copied, such as its base object ids, keep their current values.
			exportDef.setBaseObjectLocalId(((ExportContentDefinition)contentDefinition).getBaseObjectLocalId());
			exportDef.setBaseObjectId(((ExportContentDefinition)contentDefinition).getBaseObjectId());
			((ExportContentDefinition)contentDefinition).setGraphScope(exportDef.getGraphScope());
			((ExportContentDefinition)contentDefinition).setExportOptions(exportDef.getExportOptions());
			((ExportContentDefinition)contentDefinition).setTransformSearchDefinition(exportDef.getTransformSearchDefinition());
			((ExportContentDefinition)contentDefinition).setTrialFilters(exportDef.getTrialFilters());
			
		}
	}	
}
