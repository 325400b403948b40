// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.util.type.Parameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A channel of a process scenario: its name, channel type and default operation.
 */
public abstract class Channel implements ScenarioElement, Serializable {
	private static final long serialVersionUID = 1L;

	private final String processScenarioID;
	private final Reference<Channel> reference;
	private String name;
	private String channelTypeName;
	private ServiceInterface defaultOperation;

	protected Channel(String processScenarioID, long id) {
		this.processScenarioID = processScenarioID;
		this.reference = new Reference<Channel>(processScenarioID, "channel" + id);
	}

	@Override
	public String getProcessScenarioID() {
		return processScenarioID;
	}

	/**
	 * The channel's name within the namespace of its scenario.
	 */
	public QName getQualifiedName() {
		return new QName(processScenarioID, name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Reference<Channel> getReference() {
		return reference;
	}

	public String getChannelTypeName() {
		return channelTypeName;
	}

	public void setChannelTypeName(String channelTypeName) {
		this.channelTypeName = channelTypeName;
	}

	public ServiceInterface getDefaultOperation() {
		return defaultOperation;
	}

	public void setDefaultOperation(ServiceInterface defaultOperation) {
		this.defaultOperation = defaultOperation;
	}

	public boolean supportsCopy() {
		return false;
	}

	/**
	 * Called by the designer when the channel was created in the scenario. The base channel has
	 * nothing to set up.
	 */
	public void onCreation(ProcessScenario scenario) throws EpiBaseException {
	}

	/**
	 * Called by the designer before the channel is removed from the scenario. The base channel
	 * holds no scenario elements of its own to release.
	 */
	public void onRemove(ProcessScenario scenario) throws EpiBaseException {
	}

	/**
	 * Copies the default operation (with its own parameter list) to the target.
	 */
	public void copyState(ProcessScenario scenario, Channel target) throws EpiBaseException {
		if (defaultOperation != null) {
			List<Parameter> parameters = defaultOperation.getParameters();
			target.setDefaultOperation(new ServiceInterface(defaultOperation.getName(), defaultOperation.getPattern(),
					parameters == null ? null : new ArrayList<>(parameters)));
		}
	}

	/**
	 * Adds the references to the scenario elements the channel uses. The base channel refers to
	 * none.
	 */
	public void getReferenceElements(ProcessScenarioReader scenario, List<Reference<?>> referenceList) {
	}

	/**
	 * Adds the named references (aliases) the channel uses. The base channel uses none.
	 */
	public void getNamedReferences(ProcessScenarioReader scenario, List<NamedReference<?>> referenceList) {
	}

	public List<Parameter> getParameters() throws ConfigurationException {
		return new ArrayList<>();
	}
}
