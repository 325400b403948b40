// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.message.Message;
import emds.epi.impl.message.MessageImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * "in.xml": parses the stream as XML; the message type is the root element's name.
 */
public class XMLDeSerializer implements MessageDeSerializer {

	@Override
	public Message createMessageFromStream(InputStream in, Map<String, String> messageProps,
			boolean optimizeForMassData) throws EpiBaseException, IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// report errors only through the exception
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(in);
		} catch (SAXException | ParserConfigurationException e) {
			throw new TechnicalException("malformed XML: " + e.getMessage(), e, false);
		}
		Element root = doc.getDocumentElement();
		String namespace = root.getNamespaceURI();
		MessageImpl msg = new MessageImpl(new QName(namespace != null ? namespace : "", root.getLocalName()), doc);
		if (messageProps != null)
			messageProps.forEach(msg.getProperties()::set);
		return msg;
	}
}
