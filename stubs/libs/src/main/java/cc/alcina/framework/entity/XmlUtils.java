// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity;

import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * XML helpers.
 */
public class XmlUtils {
	/**
	 * The document as indented XML text (DOM Level 3 Load and Save serializer).
	 */
	public static String prettyPrintWithDOM3LS(Document document) {
		DOMImplementationLS implementation = (DOMImplementationLS) document.getImplementation()
				.getFeature("LS", "3.0");
		LSSerializer serializer = implementation.createLSSerializer();
		serializer.getDomConfig().setParameter("format-pretty-print", true);
		return serializer.writeToString(document);
	}
}
