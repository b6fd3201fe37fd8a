// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.servlets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the application's servlets: serves files (e.g. a plug-in's
 * content) with a content type from the file name.
 */
public abstract class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public static String contentType(String path) {
		String lower = path.toLowerCase();
		if (lower.endsWith(".html") || lower.endsWith(".htm")) {
			return "text/html;charset=UTF-8";
		}
		if (lower.endsWith(".js")) {
			return "application/javascript;charset=UTF-8";
		}
		if (lower.endsWith(".css")) {
			return "text/css;charset=UTF-8";
		}
		if (lower.endsWith(".json")) {
			return "application/json;charset=UTF-8";
		}
		if (lower.endsWith(".svg")) {
			return "image/svg+xml";
		}
		if (lower.endsWith(".woff")) {
			return "font/woff";
		}
		if (lower.endsWith(".woff2")) {
			return "font/woff2";
		}
		if (lower.endsWith(".ttf")) {
			return "font/ttf";
		}
		String guessed = URLConnection.guessContentTypeFromName(lower);
		return guessed != null ? guessed : "application/octet-stream";
	}

	/**
	 * Copies the resource at url to the response.
	 */
	protected void serveUrl(HttpServletResponse response, URL url) throws IOException {
		response.setContentType(contentType(url.getPath()));
		try (InputStream in = url.openStream()) {
			OutputStream out = response.getOutputStream();
			in.transferTo(out);
			out.flush();
		}
	}
}
