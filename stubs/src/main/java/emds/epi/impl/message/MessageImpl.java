// Stands in for the host platform's class of this name.
package emds.epi.impl.message;

import emds.epi.decl.server.message.Message;
import emds.epi.decl.server.message.MessageProperties;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * A message whose content is either bytes or a parsed XML document.
 */
public class MessageImpl implements Message {
	private final QName type;
	private final MessageProperties properties = new MessageProperties();
	private final byte[] content;
	private final Document document;

	public MessageImpl(QName type, byte[] content) {
		this.type = type;
		this.content = content != null ? content : new byte[0];
		this.document = null;
	}

	public MessageImpl(QName type, Document document) {
		this.type = type;
		this.content = null;
		this.document = document;
	}

	public QName getType() {
		return type;
	}

	@Override
	public MessageProperties getProperties() {
		return properties;
	}

	/**
	 * @return the parsed document, or null when the content is bytes
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * @return the content bytes; a document is serialized as UTF-8 XML without declaration
	 */
	public byte[] getContent() {
		if (document == null)
			return content;
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			t.transform(new DOMSource(document), new StreamResult(out));
			return out.toByteArray();
		} catch (TransformerException e) {
			throw new IllegalStateException("cannot serialize the message document", e);
		}
	}

	/**
	 * @return the content as UTF-8 text
	 */
	public String getText() {
		return new String(getContent(), StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		return "Message " + type + " " + properties + ": " + getText();
	}
}
