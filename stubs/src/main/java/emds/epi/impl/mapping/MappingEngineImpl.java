// Stands in for the host platform's class of this name.
package emds.epi.impl.mapping;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.MessageMapping;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.baseservices.PersistenceService;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.mapping.ExecutableMapping;
import emds.epi.decl.server.mapping.MappingEngine;
import emds.epi.decl.server.message.Message;
import emds.epi.impl.message.MessageImpl;
import emds.epi.impl.processengine.LocalVars;
import emds.mapping.ValidationType;
import emds.util.type.Parameter;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The mapping service: hands out the mapping that the PersistenceService loads for a reference,
 * to one caller at a time.
 */
public class MappingEngineImpl implements MappingEngine {
	private final Map<Reference<MessageMapping>, ExecutableMapping> mappings = new HashMap<>();
	private final Set<ExecutableMapping> inUse = new HashSet<>();

	public MappingEngineImpl() {
	}

	@Override
	public synchronized ExecutableMapping getExclusiveMappingReference(Reference<MessageMapping> mappingRef,
			long timeoutMillis) throws EpiBaseException {
		ExecutableMapping mapping = mappings.get(mappingRef);
		if (mapping == null) {
			PersistenceService persistence = ServiceRegistry.getServiceInstance("PersistenceService",
					PersistenceService.class);
			if (persistence == null)
				throw new ConfigurationException("no PersistenceService available");
			MessageMapping definition = persistence.getPersistenceProvider(MessageMapping.class).loadElementByID(mappingRef);
			mapping = new UpperCaseMapping(definition);
			mappings.put(mappingRef, mapping);
		}
		long end = System.currentTimeMillis() + timeoutMillis;
		while (inUse.contains(mapping)) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				throw new TechnicalException("mapping " + mappingRef + " is in use", true);
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new TechnicalException("interrupted while waiting for mapping " + mappingRef, e, true);
			}
		}
		inUse.add(mapping);
		return mapping;
	}

	@Override
	public synchronized void releaseMappingReference(ExecutableMapping mapping) {
		inUse.remove(mapping);
		notifyAll();
	}

	/**
	 * The one rule: upper-case the text of the message in MSG, and give the length of that text
	 * as the output variable LENGTH. For a document the text nodes are upper-cased, so it stays
	 * well-formed XML.
	 */
	private static class UpperCaseMapping implements ExecutableMapping {
		private final MessageMapping definition;

		UpperCaseMapping(MessageMapping definition) {
			this.definition = definition;
		}

		@Override
		public boolean supportsWriteThrough() {
			return definition.isWriteThrough();
		}

		@Override
		public Message processMapping(LocalVars vars, boolean optimizeForMassData, ValidationType validation)
				throws EpiBaseException {
			Object value = vars.getVariable("MSG");
			if (value == null)
				return null;
			if (!(value instanceof MessageImpl))
				throw new TechnicalException("MSG is not a message: " + value.getClass().getName(), false);
			MessageImpl msg = (MessageImpl) value;
			MessageImpl result;
			int length;
			if (msg.getDocument() != null) {
				Document doc = (Document) msg.getDocument().cloneNode(true);
				upperCaseText(doc);
				length = doc.getDocumentElement() != null ? doc.getDocumentElement().getTextContent().length() : 0;
				result = new MessageImpl(msg.getType(), doc);
			} else {
				String text = msg.getText().toUpperCase();
				length = text.length();
				result = new MessageImpl(msg.getType(), text.getBytes(StandardCharsets.UTF_8));
			}
			vars.setVariable("LENGTH", String.valueOf(length));
			return result;
		}

		@Override
		public boolean canSupportOutputVariables() {
			return true;
		}

		@Override
		public List<Parameter> getParameters() {
			return definition.getProperties();
		}

		private static void upperCaseText(Node node) {
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
				node.setNodeValue(node.getNodeValue().toUpperCase());
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
				upperCaseText(child);
		}
	}
}
