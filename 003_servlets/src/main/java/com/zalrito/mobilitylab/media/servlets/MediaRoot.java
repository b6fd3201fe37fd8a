/*
 * Serves GET requests by looking up the request's path info as an entry of the bundle that
 * Activator's context belongs to, and streaming that entry's bytes back as the response body.
 * doGet resolves the entry, chooses a content type from the default file type map with overrides
 * for two suffixes, and sets that type before handing off to serveFile. serveFile copies the data
 * in fixed-size chunks and closes both streams even when the copy fails.
 */
package com.zalrito.mobilitylab.media.servlets;

import com.zalrito.mobilitylab.media.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.Bundle;

/**
 * Load a media file based on path info.
 */
public class MediaRoot
extends HttpServlet
{

    private static final long serialVersionUID = 1986648174376507218L;


    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(HttpServletRequest aRequest,
                         HttpServletResponse aResponse) throws ServletException, 
                                                               IOException
    {
        // The whole path info is looked up as an entry of this bundle
        String urlPath = aRequest.getPathInfo();
        Bundle bundle = Activator.getContext().getBundle();
        URL url = bundle.getEntry(urlPath);
        // On a missing entry a not-found status is sent.
        if(url == null) {
            System.out.println("Could not find file at URL "+urlPath);
            aResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        String urlFileName = url.getFile();
        String  mimeType = MimetypesFileTypeMap.getDefaultFileTypeMap().getContentType(urlFileName);

        // The default type map does not know these types
        if(url.getFile().endsWith("mp4")) {
            mimeType = "video/mp4";
        } else if (url.getFile().endsWith(".css")) {
            mimeType = "text/css";
        }
          
        // The type is set here, before serveFile obtains the output stream and writes the body.
        aResponse.setContentType(mimeType);
        serveFile(aResponse, url);
    }

    private void
    serveFile(HttpServletResponse aResponse,
              URL url)
    throws IOException
    {
        log("ServeText servlet.");

        ServletOutputStream output = aResponse.getOutputStream();
        InputStream input = null;

        try {
            input = url.openStream();
            // For a 5000-byte entry the loop writes 2048, 2048 and 904 bytes, then read returns -1
            // and the loop ends.
            byte data[] = new byte[2048];
            int totalBytesRead = 0;
            int nRead;
            while((nRead = input.read(data)) != -1) {
                output.write(data, 0, nRead);
                totalBytesRead += nRead;
            }
            System.out.println("Bytes read: "+totalBytesRead);
        } finally {
            // The input stays null when openStream throws, hence the check before closing it.
            output.close();
            if(input != null) {
                input.close();
            }
        }
        log("Done.");

    }
    
}
