// Stands in for the host platform's class of this name.
package emds.epi.impl.persistence;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.server.baseservices.PersistenceProvider;
import emds.epi.decl.server.baseservices.PersistenceService;

/**
 * Loads the elements of the scenarios held in memory.
 */
public class PersistenceServiceImpl implements PersistenceService {

	public PersistenceServiceImpl() {
	}

	@Override
	public <T> PersistenceProvider<T> getPersistenceProvider(Class<T> type) throws EpiBaseException {
		return ref -> {
			if (ref == null)
				throw new ConfigurationException("no " + type.getSimpleName() + " reference given");
			ProcessScenario scenario = ProcessScenario.byId(ref.getProcessScenarioID());
			if (scenario == null)
				throw new ConfigurationException("unknown process scenario " + ref.getProcessScenarioID());
			Object element = scenario.load(ref);
			if (!type.isInstance(element))
				throw new ConfigurationException("no " + type.getSimpleName() + " " + ref + " in the scenario");
			return type.cast(element);
		};
	}
}
