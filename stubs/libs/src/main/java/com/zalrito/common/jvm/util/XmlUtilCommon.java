// Stand-in for the maker's library class com.zalrito.common.jvm.util.XmlUtilCommon (not published): written from its callers in this project.
package com.zalrito.common.jvm.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers on the JDK's XML parser, transformer and XPath.
 */
public class XmlUtilCommon {
	/**
	 * The parsed document; on an error, null with the failure (message and exception) in the
	 * status.
	 */
	public static Document parseXmlFromFile(File file, ReturnStatus returnStatus) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			returnStatus.setFailure("Unable to parse XML file " + file, e);
			return null;
		}
	}

	/**
	 * Writes the document, indented, to the file (creating its folder); a failure is thrown as
	 * IllegalStateException.
	 */
	public static void persistXMLToDirectory(File file, Document document) {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (TransformerException e) {
			throw new IllegalStateException("Unable to write " + file, e);
		}
	}

	public static void persistXMLToDirectory(String path, Document document) {
		persistXMLToDirectory(new File(path), document);
	}

	/**
	 * The same query on an item that must be an XML node (anything else throws
	 * IllegalArgumentException).
	 */
	public static NodeList xpathQueryForNodeList(Object item, String xpath) {
		if (item instanceof Node) {
			return xpathQueryForNodeList((Node) item, xpath);
		}
		throw new IllegalArgumentException("Not an XML node: " + item);
	}

	/**
	 * The nodes the expression selects; an invalid expression throws IllegalArgumentException.
	 */
	public static NodeList xpathQueryForNodeList(Node node, String xpath) {
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node,
					XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(xpath, e);
		}
	}
}
