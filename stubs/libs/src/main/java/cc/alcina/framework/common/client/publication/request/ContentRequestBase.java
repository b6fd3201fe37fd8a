// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.publication.request;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.ContentDeliveryType;
import cc.alcina.framework.common.client.publication.FormatConversionTarget;

/**
 * A request for a publication: its content definition, how it is delivered,
 * the e-mail subject (for mailed delivery) and further named properties.
 */
public abstract class ContentRequestBase<CD extends ContentDefinition>
		extends Bindable implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_CONTENT_DELIVERY_TYPE = "CONTENT_DELIVERY_TYPE";

	public static final String PROPERTY_FORMAT_CONVERSION_TARGET = "FORMAT_CONVERSION_TARGET";

	protected CD contentDefinition;

	private Map<String, String> properties = new LinkedHashMap<>();

	private String emailSubject;

	private String suggestedFileName;

	public CD getContentDefinition() {
		return this.contentDefinition;
	}

	public void setContentDefinition(CD contentDefinition) {
		this.contentDefinition = contentDefinition;
	}

	/**
	 * The name of the delivery type put with putContentDeliveryType (null if
	 * none).
	 */
	public String getDeliveryMode() {
		ContentDeliveryType type = provideContentDeliveryType();
		return type == null ? null : type.name();
	}

	/**
	 * The name of the format conversion target put with
	 * putFormatConversionTarget (null if none).
	 */
	public String getOutputFormat() {
		FormatConversionTarget target = provideFormatConversionTarget();
		return target == null ? null : target.name();
	}

	/**
	 * The file name the rendered publication is to be delivered under (null:
	 * none suggested).
	 */
	public String getSuggestedFileName() {
		return this.suggestedFileName;
	}

	public FormatConversionTarget provideFormatConversionTarget() {
		String value = properties.get(PROPERTY_FORMAT_CONVERSION_TARGET);
		return value == null ? null : FormatConversionTarget.valueOf(value);
	}

	public void putFormatConversionTarget(FormatConversionTarget target) {
		if (target == null) {
			properties.remove(PROPERTY_FORMAT_CONVERSION_TARGET);
		} else {
			properties.put(PROPERTY_FORMAT_CONVERSION_TARGET, target.name());
		}
	}

	public void setSuggestedFileName(String suggestedFileName) {
		this.suggestedFileName = suggestedFileName;
	}

	public String getEmailSubject() {
		return this.emailSubject;
	}

	public Map<String, String> getProperties() {
		return this.properties;
	}

	/**
	 * The delivery type put with putContentDeliveryType (null if none).
	 */
	public ContentDeliveryType provideContentDeliveryType() {
		String value = properties.get(PROPERTY_CONTENT_DELIVERY_TYPE);
		return value == null ? null : ContentDeliveryType.valueOf(value);
	}

	public void putContentDeliveryType(ContentDeliveryType type) {
		if (type == null) {
			properties.remove(PROPERTY_CONTENT_DELIVERY_TYPE);
		} else {
			properties.put(PROPERTY_CONTENT_DELIVERY_TYPE, type.name());
		}
	}

	public void setEmailSubject(String emailSubject) {
		String old_emailSubject = this.emailSubject;
		this.emailSubject = emailSubject;
		propertyChangeSupport().firePropertyChange("emailSubject",
				old_emailSubject, emailSubject);
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
}
