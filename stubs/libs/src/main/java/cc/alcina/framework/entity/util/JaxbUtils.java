// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.util;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import cc.alcina.framework.common.client.WrappedRuntimeException;

/**
 * JAXB helpers.
 */
public class JaxbUtils {
	/**
	 * The object as indented XML (JAXB, context of the object's class).
	 */
	public static String xmlSerialize(Object object) {
		try {
			Marshaller marshaller = JAXBContext.newInstance(object.getClass())
					.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			StringWriter writer = new StringWriter();
			marshaller.marshal(object, writer);
			return writer.toString();
		} catch (JAXBException e) {
			throw new WrappedRuntimeException(e);
		}
	}
}
