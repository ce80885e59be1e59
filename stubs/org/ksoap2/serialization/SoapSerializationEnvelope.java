// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the SOAP 1.1 request and reads the reply into bodyIn.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Nothing here reads dotNet, so the request XML is the same either way; in ksoap2 it changes
	 * how the method element's namespace is written.
	 */
	public boolean dotNet;
	public Object bodyIn;
	private SoapObject bodyOut;

	/**
	 * The version is ignored and toXml always writes SOAP 1.1 namespaces, where ksoap2 picks them
	 * from the version.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** The reply element's only child, a Vector of its children when it has several, null when none. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		if (body.values.isEmpty()) {
			return null;
		}
		return body.values.size() == 1 ? body.values.get(0) : new Vector<Object>(body.values);
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"")
				.append(ENC).append("\" xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
		sb.append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(bodyOut.namespace).append("\">");
		writeProperties(sb, bodyOut);
		sb.append("</n0:").append(bodyOut.name).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	private static void writeProperties(StringBuilder sb, SoapObject object) {
		for (int i = 0; i < object.names.size(); i++) {
			String name = object.names.get(i);
			Object value = object.values.get(i);
			if (value instanceof SoapObject) {
				sb.append("<").append(name).append(">");
				writeProperties(sb, (SoapObject) value);
			} else {
				sb.append("<").append(name).append(" i:type=\"d:").append(value instanceof Integer ? "int" : "string").append("\">");
				sb.append(escape(String.valueOf(value)));
			}
			sb.append("</").append(name).append(">");
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Reads a reply envelope; a SOAP fault is thrown as an IOException carrying its faultstring. */
	public void parse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
			body = firstChild(firstChild(envelope));
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
		}
		if (body == null) {
			throw new IOException("Empty SOAP body");
		}
		// ksoap2 keeps a fault in bodyIn as a SoapFault that getResponse throws; this stub throws
		// a plain IOException here instead, so the transport call itself fails.
		if (ENV.equals(body.getNamespaceURI()) && "Fault".equals(body.getLocalName())) {
			Node fault = body.getElementsByTagName("faultstring").item(0);
			throw new IOException("SOAP fault: " + (fault == null ? "" : fault.getTextContent()));
		}
		bodyIn = readObject(body);
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static SoapObject readObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Element child = firstChild(element); child != null; child = nextSibling(child)) {
			object.addProperty(child.getLocalName(), read(child));
		}
		return object;
	}

	/** An encoded array becomes a Vector, an element with children a SoapObject, a leaf its text. */
	private static Object read(Element element) {
		String type = element.getAttributeNS(XSI, "type");
		if (type.endsWith(":Array") || element.hasAttributeNS(ENC, "arrayType")) {
			Vector<Object> vector = new Vector<Object>();
			for (Element child = firstChild(element); child != null; child = nextSibling(child)) {
				vector.add(read(child));
			}
			return vector;
		}
		return firstChild(element) != null ? readObject(element) : element.getTextContent();
	}

	private static Element nextSibling(Element element) {
		for (Node n = element.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
