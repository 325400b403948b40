// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.message.Message;
import emds.epi.impl.message.MessageImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * "out.xml": writes the message's XML, with an XML declaration only for a new file. Text content
 * is parsed while it is written, so malformed XML fails part way through.
 */
public class XMLMessageSerializer extends StreamMessageSerializer {

	@Override
	public String getFileEnding() {
		return ".xml";
	}

	@Override
	public void writeMessage(Message msg, OutputStream out) throws EpiBaseException, IOException {
		MessageImpl message = content(msg);
		// what was written before a failure reaches the stream
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		try {
			Source source;
			if (message.getDocument() != null) {
				source = new DOMSource(message.getDocument());
			} else {
				XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				reader.setErrorHandler(new DefaultHandler());
				source = new SAXSource(reader, new InputSource(new ByteArrayInputStream(message.getContent())));
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, targetIsCreatedNew ? "no" : "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(source, new StreamResult(writer));
		} catch (TransformerException | SAXException | ParserConfigurationException e) {
			throw new TechnicalException("cannot write the message as XML: " + e.getMessage(), e, false);
		} finally {
			writer.flush();
		}
	}
}
