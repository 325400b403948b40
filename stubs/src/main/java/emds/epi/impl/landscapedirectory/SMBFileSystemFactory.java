// Stands in for the host platform's class of this name.
package emds.epi.impl.landscapedirectory;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.security.Credential;

import java.io.IOException;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;

/**
 * Opens files of SMB shares: "smb://host:port/share/path" or "//host:port/share/path". The
 * context comes from the jcifs system properties, with the credential's user and password when
 * one is given.
 */
public class SMBFileSystemFactory implements FileSystemFactory {
	@Override
	public OrchestraFile createFile(String path, NamedReference<Credential> credentials) throws EpiBaseException {
		String url = path.startsWith("smb:") ? path : "smb:" + path;
		CIFSContext context = SingletonContext.getInstance();
		if (credentials != null) {
			ProcessScenario scenario = credentials.getTarget() == null ? null
					: ProcessScenario.byId(credentials.getTarget().getProcessScenarioID());
			Credential credential = scenario == null ? null : scenario.resolve(credentials);
			if (credential == null)
				throw new ConfigurationException("unknown credential " + credentials.getName());
			context = context.withCredentials(new NtlmPasswordAuthenticator(credential.getUser(), credential.getPassword()));
		}
		try {
			SmbFile file = new SmbFile(url, context);
			// a directory's URL must end with '/' for the URLs of its entries
			if (!url.endsWith("/") && file.isDirectory())
				file = new SmbFile(url + "/", context);
			return new SMBOrchestraFile(file);
		} catch (IOException e) {
			throw new TechnicalException("cannot open " + url + ": " + e.getMessage(), e, true);
		}
	}
}
