// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes bodyOut as a SOAP 1.1 or 1.2
// request, and reads an answer into bodyIn (a SoapObject of the response element's children,
// or a SoapFault).
package org.ksoap2.serialization;

import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** The .NET style: the call's children are written in the call's own namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * write ignores dotNet, so the call's children always take its namespace. ksoap2 reads that
     * flag when it writes a request.
     */
    public String write() {
        SoapObject call = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(envelopeNamespace()).append("\"><soap:Body>")
                .append('<').append(call.name).append(" xmlns=\"").append(call.namespace).append("\">");
        for (int i = 0; i < call.names.size(); i++) {
            String name = call.names.get(i);
            xml.append('<').append(name).append('>').append(escape(String.valueOf(call.values.get(i))))
                    .append("</").append(name).append('>');
        }
        return xml.append("</").append(call.name).append("></soap:Body></soap:Envelope>").toString();
    }

    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        Element body = firstChild(firstChild(root, "Body"), null);
        if ("Fault".equals(body.getLocalName())) {
            // SOAP 1.1 names it faultstring, SOAP 1.2 Reason/Text
            Element reason = firstChild(body, "faultstring");
            // Both SOAP versions give a plain SoapFault here, where ksoap2 gives SoapFault12 for
            // SOAP 1.2.
            bodyIn = new SoapFault(reason != null ? reason.getTextContent()
                    : firstChild(firstChild(body, "Reason"), "Text").getTextContent());
            return;
        }
        SoapObject answer = new SoapObject(body.getNamespaceURI(), body.getLocalName());
        for (Node child = body.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                answer.addProperty(child.getLocalName(), child.getTextContent());
            }
        }
        bodyIn = answer;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && (localName == null || localName.equals(child.getLocalName()))) {
                return (Element) child;
            }
        }
        return null;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
