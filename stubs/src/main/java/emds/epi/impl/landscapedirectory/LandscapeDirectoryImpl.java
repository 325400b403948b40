// Stands in for the host platform's class of this name.
package emds.epi.impl.landscapedirectory;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.landscape.ConnectionFactory;
import emds.epi.decl.server.landscape.FileConnectionFactory;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.impl.modell.OrchestraModelImpl;

/**
 * Resolves environment entries from their scenario; directory entries get a FileConnectionFactory
 * that opens the directory through the file system of the entry's protocol.
 */
public class LandscapeDirectoryImpl implements LandscapeDirectory {
	@Override
	public <T extends ConnectionFactory> T getConnectionFactory(Reference<? extends EnvironmentEntry> entryRef,
			Class<T> factoryType) throws EpiBaseException {
		if (entryRef == null)
			throw new ConfigurationException("no environment entry given");
		ProcessScenario scenario = ProcessScenario.byId(entryRef.getProcessScenarioID());
		if (scenario == null)
			throw new ConfigurationException("unknown process scenario " + entryRef.getProcessScenarioID());
		EnvironmentEntry entry = scenario.load(entryRef);
		if (entry == null)
			throw new ConfigurationException("unknown environment entry " + entryRef);
		if (entry instanceof FileEnvironmentEntry) {
			FileEnvironmentEntry fileEntry = (FileEnvironmentEntry) entry;
			FileConnectionFactory factory = new FileConnectionFactory() {
				@Override
				public EnvironmentEntry getEntry() {
					return fileEntry;
				}

				@Override
				public OrchestraFile getFile(NamedReference<Credential> credentials) throws EpiBaseException {
					return OrchestraModelImpl.getInstance().getFileSystemFactory(fileEntry.getProtocoll())
							.createFile(fileEntry.getFilepath(), credentials);
				}
			};
			if (factoryType.isInstance(factory))
				return factoryType.cast(factory);
		}
		throw new ConfigurationException("no " + factoryType.getSimpleName() + " for environment entry " + entryRef);
	}
}
