// Stands in for the host platform's class of this name.
package emds.epi.impl.message;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.message.Message;
import emds.epi.decl.server.message.MessageConstructor;

import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a message whose content is a small XML document: a root element named by the message
 * type, holding the simple elements in the order they were added.
 */
public class MessageConstructorImpl implements MessageConstructor {
	private final QName messageType;
	private final Map<String, String> properties;
	private Document document;

	public MessageConstructorImpl(QName messageType, Map<String, String> properties) throws EpiBaseException {
		this.messageType = messageType;
		this.properties = properties;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new TechnicalException("cannot create a message document", e, false);
		}
		document.appendChild(createElement(messageType));
	}

	@Override
	public void addSimpleElement(QName name, String value) throws EpiBaseException {
		checkOpen();
		Element element = createElement(name);
		if (value != null)
			element.setTextContent(value);
		document.getDocumentElement().appendChild(element);
	}

	@Override
	public Message getMessage() throws EpiBaseException {
		checkOpen();
		MessageImpl msg = new MessageImpl(messageType, document);
		if (properties != null) {
			for (Map.Entry<String, String> e : properties.entrySet())
				msg.getProperties().set(e.getKey(), e.getValue());
		}
		return msg;
	}

	/**
	 * Ends the building; the builder cannot be used afterwards.
	 */
	@Override
	public void close() {
		document = null;
	}

	private Element createElement(QName name) {
		if (XMLConstants.NULL_NS_URI.equals(name.getNamespaceURI()))
			return document.createElementNS(null, name.getLocalPart());
		return document.createElementNS(name.getNamespaceURI(), name.getLocalPart());
	}

	private void checkOpen() throws EpiBaseException {
		if (document == null)
			throw new TechnicalException("the message builder is closed", false);
	}
}
