/*
 * Turns XML strings into DOM documents and runs XPath queries over them. The response helpers
 * build on both: each parses the whole string again, then reads the text of the first `success`,
 * `message` or `exception` element that sits under a `result` element anywhere in the document.
 * Parse and query errors are printed and become a null result, so the helpers fall back to false
 * or "" when the element is not found.
 */
package com.zalrito.mobilitylab.opdm.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OpdmXmlUtil {

	/**
	 * A new factory and XPath object are made and the expression is compiled on every call.
	 * Returns the first matching node in document order, or null when nothing matches or the
	 * expression does not compile.
	 */
	public static Node xpathQueryForNode(Object xmlObject, String expr) {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xpath = xpathFactory.newXPath();

		Node result = null;
		try {
			XPathExpression xpr = xpath.compile(expr);
			result = (Node) xpr.evaluate(xmlObject, XPathConstants.NODE);

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same steps as the single-node query but returns every match. An expression that
	 * does not compile prints its error and yields null rather than an empty list.
	 */
	public static NodeList xpathQueryForNodeList(Object xmlObject, String expr) {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xpath = xpathFactory.newXPath();

		NodeList result = null;
		try {
			XPathExpression xpr = xpath.compile(expr);
			result = (NodeList) xpr.evaluate(xmlObject, XPathConstants.NODESET);

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The string is encoded as UTF-8. Returns null if building or parsing
	 * fails.
	 */
	public static org.w3c.dom.Document parseXML(String in) {
		ByteArrayInputStream xmlStream = new ByteArrayInputStream(
				in.getBytes(Charset.forName("UTF-8")));
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs from the parsed response
		try {
			// If the parser does not support one of these features, the error is printed and
			// parsing goes on with its default settings.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		org.w3c.dom.Document doc = null;
		// Any building, reading or parsing error leaves doc null, which is what callers receive.
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(xmlStream);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Boolean.valueOf is true only for the text "true" in any case, so "TRUE" gives true while
	 * "yes" or " true" gives false. A missing element also gives false.
	 */
	public static boolean getSuccessFromResponse(String xml) {
		Boolean success = null;
		org.w3c.dom.Document doc = parseXML(xml);
		org.w3c.dom.Element element = (org.w3c.dom.Element) xpathQueryForNode(
				doc, "//result/success");
		if (element == null)
			return false;
		else {
			success = Boolean.valueOf(element.getTextContent());
		}
		return success.booleanValue();
	}

	/**
	 * Returns the text of the first matching message element, or "" when there is none.
	 */
	public static String getMessageFromResponse(String xml) {
		org.w3c.dom.Document doc = parseXML(xml);
		org.w3c.dom.Element element = (org.w3c.dom.Element) xpathQueryForNode(
				doc, "//result/message");
		if (element == null)
			return "";
		else
			return element.getTextContent();
	}

	/**
	 * Follows the same path as the message lookup, but for the exception element.
	 */
	public static String getExceptionFromResponse(String xml) {
		org.w3c.dom.Document doc = parseXML(xml);
		org.w3c.dom.Element element = (org.w3c.dom.Element) xpathQueryForNode(
				doc, "//result/exception");
		if (element == null)
			return "";
		else
			return element.getTextContent();
	}	

	/**
	 * The response's message text is read as the id: "42" gives 42. Text that is not a decimal
	 * integer, including "", throws NumberFormatException.
	 */
	public static int getIdFromResponse(String xml) {
		int id = Integer.valueOf(getMessageFromResponse(xml)).intValue();
		return id;
	}

}
