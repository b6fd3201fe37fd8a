/*
 * Answers GET requests with a one-line HTML greeting, followed by the name of the first study the
 * shared model provider returns, or by nothing when there are no studies. The name passes through
 * escapeHtml so that characters such as < or & show as text, not markup.
 */
package com.zalrito.mobilitylab.servlets;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HelloWorld extends HttpServlet {
	private static final long serialVersionUID = 1891406829272659079L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// Shows the first study's name when at least one study exists.
		Study[] studies = ModelProvider.getInstance().getStudiesProvider().getStudiesAsArray();

		Study study = studies.length > 0 ? studies[0] : null;
		// Logs each call to standard output, not to the servlet response.
		System.out.println("HelloWorld.doGet() Called");
		resp.getWriter().println("<html><body>Hello, Mobility Lab! " + (study == null ? "" : escapeHtml(study.getName())) + "</body></html>");

	}

	/**
	 * Escapes the five HTML-special characters, so "a<b" becomes "a&lt;b". A null name prints the
	 * text "null".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "null";
		}
		// Sized to the input length; each escape makes the builder grow past that.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
