// Stands in for the host platform's class of this name.
package emds.epi.decl.server.documentation;

import javax.xml.stream.XMLStreamWriter;

import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ScenarioElement;

public interface DocuTypeEmitter {
	void emitTypeInfo(DocuContainer parent, ProcessScenario scenario, XMLStreamWriter streamWriter, ScenarioElement element) throws Exception;

	String getSupportedType();
}
