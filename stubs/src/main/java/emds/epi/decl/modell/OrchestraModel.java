// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.server.landscape.FileLockFactory;
import emds.epi.decl.server.landscape.LockManager;
import emds.epi.impl.landscapedirectory.FileSystemFactory;

/**
 * The model of the platform: file systems, lock methods and stream steps.
 */
public interface OrchestraModel {
	LockManager getLockManager(String protocol, String lockMethodId) throws ConfigurationException;

	FileLockFactory getLockFactory(String protocol, String lockMethodId) throws ConfigurationException;

	FileLockMethodDescriptor lookupFileLockMethod(String lockMethodId);

	FileSystemFactory getFileSystemFactory(String protocol) throws ConfigurationException;

	StreamStepDescriptor lookupStreamStepDescriptor(String stepDescriptorName);
}
