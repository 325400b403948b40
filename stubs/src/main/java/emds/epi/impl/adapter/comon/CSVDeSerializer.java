// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.communicationengine.ExtendedMessageDeSerializer;
import emds.epi.decl.server.communicationengine.InboundStreamStep;
import emds.epi.decl.server.message.Message;
import emds.epi.impl.message.MessageImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * "in.csv": each non-empty line is a record, its fields split on ';' or ','. As a message list,
 * one message per record (&lt;record&gt;&lt;field&gt;..&lt;/field&gt;..&lt;/record&gt;); as a single message, all
 * records under &lt;csv&gt;.
 */
public class CSVDeSerializer implements ExtendedMessageDeSerializer {
	private static final QName TYPE = new QName("Standard.CSV");

	@Override
	public List<Message> readMessagesFromStream(InputStream in, List<InboundStreamStep> filterSteps,
			Map<String, String> messageProps, boolean optimizeForMassData) throws EpiBaseException, IOException {
		List<Message> messages = new ArrayList<>();
		for (String line : readLines(InboundStreamChain.wrap(in, filterSteps))) {
			Document doc = newDocument();
			doc.appendChild(record(doc, line));
			messages.add(message(doc, messageProps));
		}
		for (InboundStreamStep step : filterSteps)
			step.onPostProcessing(null);
		return messages;
	}

	@Override
	public Message createMessageFromStream(InputStream in, Map<String, String> messageProps,
			boolean optimizeForMassData) throws EpiBaseException, IOException {
		Document doc = newDocument();
		Element root = doc.createElement("csv");
		doc.appendChild(root);
		for (String line : readLines(in))
			root.appendChild(record(doc, line));
		return message(doc, messageProps);
	}

	private static List<String> readLines(InputStream in) throws IOException {
		List<String> lines = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (!line.trim().isEmpty())
				lines.add(line);
		}
		return lines;
	}

	private static Element record(Document doc, String line) {
		Element record = doc.createElement("record");
		for (String value : line.split("[;,]", -1)) {
			Element field = doc.createElement("field");
			field.setTextContent(value);
			record.appendChild(field);
		}
		return record;
	}

	private static Document newDocument() throws EpiBaseException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new TechnicalException("cannot create a message document", e, false);
		}
	}

	private static Message message(Document doc, Map<String, String> messageProps) {
		MessageImpl msg = new MessageImpl(TYPE, doc);
		if (messageProps != null)
			messageProps.forEach(msg.getProperties()::set);
		return msg;
	}
}
