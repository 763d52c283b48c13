// Stand-in for the ksoap2 SOAP client, which no package registry serves (see SoapEnvelope).
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Posts a SOAP 1.1 request over HTTP and reads the reply into SoapObject and SoapPrimitive. */
public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        xml.append('<').append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            // Each parameter goes out as bare escaped text with no type attribute. By default,
            // ksoap2 also writes an xsi type attribute on each parameter.
            xml.append('<').append(name).append(envelope.dotNet ? "" : " xmlns=\"\"").append('>')
                    .append(escape(String.valueOf(request.getProperty(i)))).append("</").append(name).append('>');
        }
        xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        OutputStream out = connection.getOutputStream();
        out.write(xml.toString().getBytes("UTF-8"));
        out.close();
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        byte[] body = in == null ? new byte[0] : readAll(in);
        connection.disconnect();

        Element reply;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            reply = firstElement(firstElement(root));
        } catch (Exception e) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        if (reply == null || "Fault".equals(reply.getLocalName())) {
            Element reason = reply == null ? null : child(reply, "faultstring");
            throw new IOException(reason != null ? reason.getTextContent() : "HTTP request failed, HTTP status: " + status);
        }
        envelope.bodyIn = read(reply);
    }

    private static Object read(Element element) {
        if (firstElement(element) == null && element.getTextContent().length() > 0) {
            return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child = firstElement(element); child != null; child = nextElement(child)) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    private static Element child(Element parent, String name) {
        for (Element child = firstElement(parent); child != null; child = nextElement(child)) {
            if (name.equals(child.getLocalName())) return child;
        }
        return null;
    }

    private static Element firstElement(Node parent) {
        Node node = parent == null ? null : parent.getFirstChild();
        while (node != null && !(node instanceof Element)) node = node.getNextSibling();
        return (Element) node;
    }

    private static Element nextElement(Node node) {
        node = node.getNextSibling();
        while (node != null && !(node instanceof Element)) node = node.getNextSibling();
        return (Element) node;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
