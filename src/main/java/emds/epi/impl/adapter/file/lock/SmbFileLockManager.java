package emds.epi.impl.adapter.file.lock;

import emds.epi.decl.server.landscape.LockManager;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.landscapedirectory.SMBOrchestraFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Generic lock manager for SMB files.
 *
 */
public class SmbFileLockManager implements LockManager {
   public static Logger logger = Logger.getLogger("emds.runtime.file");

/**
 * Returns the shared input stream. The information regarding the sharing mode is 
 * kept in the file.  
 * @see emds.epi.decl.server.landscape.LockManager#getLockedInputStream(emds.epi.impl.landscapedirectory.OrchestraFile, LockMethodConfig)
 */
@Override
public InputStream getLockedInputStream(OrchestraFile file, LockMethodConfig lockInfo)
		throws IOException {
	// The file must be an SMBOrchestraFile, otherwise a ClassCastException is thrown.
	SMBOrchestraFile orchestraFile = (SMBOrchestraFile)file;
	try {
		String path = orchestraFile.getAbsolutePath();
		logger.fine("lock "+path+" shared");
		SmbFile lockedFile = new SmbFile(path, orchestraFile.impersonateContext());
		// FILE_SHARE_READ lets others read the file while it is open but not write to it.
		return lockedFile.openInputStream(SmbFile.FILE_SHARE_READ);
	} catch (SmbException smbe) {
		// File already opened.
		if (smbe.getNtStatus()== SmbException.NT_STATUS_SHARING_VIOLATION) {
			logger.fine("already used.");
			return null;
		} else {
			throw smbe;
		}
	}
}

/**
 * Returns the exclusive output stream. The information regarding the sharing mode is 
 * kept in the file.  
 * @see emds.epi.decl.server.landscape.LockManager#getLockedOutputStream(emds.epi.impl.landscapedirectory.OrchestraFile, boolean, LockMethodConfig)
 */
@Override
public OutputStream getLockedOutputStream(OrchestraFile file, boolean append, LockMethodConfig lockInfo)
		throws IOException {
	SMBOrchestraFile orchestraFile = (SMBOrchestraFile)file;
	try {
		String path = orchestraFile.getAbsolutePath();
		logger.fine("lock "+path+" exclusive");
		SmbFile lockedFile = new SmbFile(path,orchestraFile.impersonateContext());
		
		if (append) {
			// The append path goes through SMBOrchestraFile with no sharing allowed, so the file
			// is held exclusively while appending.
			SMBOrchestraFile smbFile = new SMBOrchestraFile(lockedFile);
			smbFile.setSharing(SmbFile.FILE_NO_SHARE);
			return smbFile.getOrchestraAppendStream();
		} else {
			// append is always false here, so writing starts at the beginning of the file.
			return lockedFile.openOutputStream(append, SmbFile.FILE_NO_SHARE);		
		}
	} catch (SmbException smbe) {
		// File already opened.
		if (smbe.getNtStatus()== SmbException.NT_STATUS_SHARING_VIOLATION) {
			logger.fine("already used.");
			return null;
		} else {
			throw smbe;
		}
	}
}

}
