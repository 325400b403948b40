/*
 * Locks a directory by holding a locked output stream on a status file inside it, using the lock
 * manager of the directory's protocol for the "lockFile" method. If the status file does not exist
 * yet, it is first written under a lock with the work file name and a timestamp, and that stream
 * is closed. A second locked stream is then opened and kept open inside the returned StreamLock
 * until release. A null result means the lock could not be obtained.
 */
package emds.epi.impl.adapter.file.lock;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.OrchestraModel;
import emds.epi.decl.server.landscape.FileLockFactory;
import emds.epi.decl.server.landscape.LockManager;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.modell.OrchestraModelImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

public class StatusLockFileFactory implements FileLockFactory
{
   private final static Logger logger   = Logger.getLogger("emds.runtime.file");

   @Override
   public StreamLock lockFile(OrchestraFile directory, String workFileName, LockMethodConfig lockMethodConfig) throws EpiBaseException, IOException
   {
      final String protocol = directory.getFsProtocol();

      String lockMethodId = lockMethodConfig.getLockMethodId();
      // Assertions only run with -ea; without it, a config of another type fails at the cast below
      // instead.
      assert (lockMethodId.equals("lockDirStatFile"));
      LockDirStatFileConfig config = (LockDirStatFileConfig) lockMethodConfig;

      final String lockFileName = config.getStatFileName();
      String statusFileLockMethod = "lockFile";
      // A fresh default config drives the status-file locking; the assertion expects its default
      // method id to be "lockFile".
      LockMethodConfig statusFileConfig = new LockMethodConfig();
      assert (statusFileConfig.getLockMethodId().equals(statusFileLockMethod));
      
      OrchestraFile lockFile = directory.createEntry(lockFileName);
      boolean exists = lockFile.exists();
      
      OrchestraModel model = OrchestraModelImpl.getInstance();
      LockManager lockManager = model.getLockManager(protocol, statusFileLockMethod);

      if (!exists)
      {
         SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
         // The line is the work file name followed directly by 14 digits (year, month, day, hour,
         // minute, second) and CRLF; getBytes below uses the platform default charset.
         String msgText = workFileName + format.format(new Date()) + "\r\n";
         
         OutputStream outputStream = lockManager.getLockedOutputStream(lockFile, true, statusFileConfig);
         // If the status file cannot be locked for creation, the caller gets null and no lock is
         // taken.
         if (outputStream == null) // not locked, so do not take the lock!
            return null;
         
         try {
            outputStream.write(msgText.getBytes());
         } finally {
            // Closing releases the creation lock so that the second request below can lock the
            // file again.
            outputStream.close();
         }
      }

      logger.fine("get locked OutputStream for status file " + lockFileName);
      // This second stream is the actual directory lock and stays open.
      OutputStream outputStream = lockManager.getLockedOutputStream(lockFile, true, statusFileConfig);
      if (outputStream == null)
      {
         logger.fine("could not aquire stream");
         return null;
      }
      
      // The StreamLock now owns the open stream; release() closes it and so frees the lock.
      return new StreamLock(lockFileName, outputStream);
   }
}
