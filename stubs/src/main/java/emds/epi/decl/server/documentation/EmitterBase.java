// Stands in for the host platform's class of this name.
package emds.epi.decl.server.documentation;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class EmitterBase {
	public static void beginTextSection(XMLStreamWriter w) throws XMLStreamException {
		w.writeStartElement("textSection");
	}

	public static void emitTextElement(XMLStreamWriter w, String label, String text) throws XMLStreamException {
		w.writeStartElement("text");
		w.writeAttribute("label", label == null ? "" : label);
		w.writeCharacters(text == null ? "" : text);
		w.writeEndElement();
	}

	public static void endTextSection(XMLStreamWriter w) throws XMLStreamException {
		w.writeEndElement();
	}
}
