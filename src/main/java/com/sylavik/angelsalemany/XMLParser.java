/*
 * Downloads the body of a URL as text, parses XML text into a DOM Document, and reads the text of
 * a named element. Downloading and parsing report failure by printing the stack trace and
 * returning null, so callers receive null instead of an exception.
 */
package com.sylavik.angelsalemany;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLParser {

    // Llegeix el cos com a ISO-8859-1: qui crida el torna a bytes amb getBytes("ISO-8859-1") i el llegeix en UTF-8
    public String getXmlFromUrl(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop; each chunk is
                // appended in order.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("ISO-8859-1");
            } finally {
                // disconnect runs whether the read succeeds or throws.
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Document getDomElement(String xml) {
        try {
            // Uses default factory settings and parses the whole string in memory; any parse or
            // configuration failure falls to the catch.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Text del primer fill amb aquest nom, o "" si no n'hi ha
    public String getValue(Element item, String str) {
        // getElementsByTagName searches all descendants, not just direct children, so the first
        // match in document order wins.
        NodeList n = item.getElementsByTagName(str);
        // getTextContent joins the text of the element and all of its descendants.
        return n.getLength() > 0 ? n.item(0).getTextContent() : "";
    }
}
