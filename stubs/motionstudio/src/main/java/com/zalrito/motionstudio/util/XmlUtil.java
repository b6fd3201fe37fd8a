// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.jvm.util.XmlUtilCommon;

import java.io.File;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML helpers of the application (on top of the library's XmlUtilCommon):
 * reading files of the working folder, writing documents, XPath queries.
 */
public class XmlUtil {
	public static Document parseXmlFromFile(File file, ReturnStatus returnStatus) {
		return XmlUtilCommon.parseXmlFromFile(file, returnStatus);
	}

	/**
	 * Parses the file at this path in the working data folder.
	 */
	public static Document parseXmlFromWorkspaceFile(String path, ReturnStatus returnStatus) {
		return parseXmlFromFile(new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(), path), returnStatus);
	}

	/**
	 * Writes the document to the file at path (creating its folder); the
	 * file, or null (logged) if it could not be written.
	 */
	public static File persistXMLToDirectory(String path, Document document) {
		File file = new File(path);
		XmlUtilCommon.persistXMLToDirectory(file, document);
		if (!file.isFile()) {
			LoggingUtil.logError("Could not write XML to " + path);
			return null;
		}
		return file;
	}

	/**
	 * The first node the XPath expression selects, or null (an invalid
	 * expression is logged).
	 */
	public static Node xpathQueryForNode(Node node, String xpath) {
		try {
			return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			LoggingUtil.logError("Invalid XPath " + xpath, e);
			return null;
		}
	}

	public static NodeList xpathQueryForNodeList(Node node, String xpath) {
		return XmlUtilCommon.xpathQueryForNodeList(node, xpath);
	}
}
