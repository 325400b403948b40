/*
 * Implements a channel lock as one marker file in a configured directory. createLock creates the
 * file with createNewFile and writes a generated token into it. releaseLock deletes the file only
 * when its content equals the token. isObjectLocked treats an existing file as a lock until it is
 * older than the maximum lock time. The directory is resolved on every call through the
 * LandscapeDirectory service, using the stored reference and credential.
 */
package ixvarex.impl.channel.base;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.baseservices.EnvironmentSettingsService;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.FileConnectionFactory;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.impl.baseservice.BaseNodeData;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.util.ResourceHelper;
import emds.util.Duration;
import emds.util.LexicalOrderedCounter;
import emds.util.StreamHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class FileSystemLock implements ChannelLock
{
   /**
    * {0} receives the qualifier, and the whole name is then sanitized, so the dot becomes an
    * underscore too: qualifier "a.b" gives "__lock_file_a_b_lock".
    */
   static final String FILE_LOCK_PATTERN = "__lock_file_{0}.lock";
   static final char ESCAPE_CHAR = '_';
   
   private Reference<FileEnvironmentEntry> baseDirectory;
   private NamedReference<Credential> credential;
   private String lockFileName;
   /**
    * Source of the tokens written into the lock file, created with this node's id.
    */
   private LexicalOrderedCounter fileIdentifierGenerator = null;
   /**
    * Milliseconds after which isObjectLocked treats an existing lock file as stale.
    */
   private long maxLockTime;

   public FileSystemLock(Reference<FileEnvironmentEntry> baseDirectory, NamedReference<Credential> credential, String qualifier, Duration maxLockTimeout)
   {
      if (maxLockTimeout == null)
         maxLockTime = getMaxLockTimeDefaultSettings();
      else
      {
         maxLockTime = maxLockTimeout.getMillis();
         // A null or sub-second timeout falls back to the configured default: 500 ms is replaced,
         // 1000 ms is kept.
         if (maxLockTime < 1000) // at least one second
            maxLockTime = getMaxLockTimeDefaultSettings();
      }
      this.baseDirectory = baseDirectory;
      this.credential = credential;
      // Plain text replacement, so any qualifier is inserted literally before sanitizing.
      this.lockFileName = FILE_LOCK_PATTERN.replace("{0}", qualifier);
      this.lockFileName = sanitizeFileName(this.lockFileName, ESCAPE_CHAR);

      this.fileIdentifierGenerator = new LexicalOrderedCounter(BaseNodeData.getNodeId(), "000000000000000000000", 8);
   }

   @Override
   public void onPollingStart()throws EpiBaseException
   {
     //nothing to do
   }

   @Override
   public void cleanupOnStartup() throws EpiBaseException
   {
      OrchestraFile parentFile = getDirPath();
      try
      {
         // A prefix match, so files whose names merely start with the lock file name are deleted
         // as well; null names are skipped.
         OrchestraFile[] cleanupFiles = parentFile.listFiles((dir, name) -> name != null && name.startsWith(lockFileName));
         for (OrchestraFile file : cleanupFiles)
            file.delete();
      }
      catch (IOException e)
      {
         // An IOException while listing or deleting stops the loop, and the remaining files are
         // left in place.
         throw new TechnicalException("Failed to cleanup lock information onstartup", e, true);
      }
   }
   
   /**
    * Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
    */
   private static boolean isValidFileNameCharacter(char fileCharacter)
   {
      return Character.isLetterOrDigit(fileCharacter) ||
            (fileCharacter == '-') ||
            (fileCharacter == '_');
   }

   /**
    * Each invalid character is replaced one for one, so the length is kept; an empty name stays
    * empty.
    */
   public static String sanitizeFileName(String fileName, char eschapeChar)
   {
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < fileName.length(); i++)
      {
         char c = fileName.charAt(i);
         if (isValidFileNameCharacter(c))
         {
            result.append(c);
         }
         else
         {
            result.append(eschapeChar);
         }
      }
      return result.toString();
   }

   /**
    * The lookup is repeated on every call; nothing is cached between calls.
    */
   private OrchestraFile getDirPath() throws EpiBaseException
   {
      LandscapeDirectory landscape = ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class);
      FileConnectionFactory connectionFactory = landscape.getConnectionFactory(this.baseDirectory, FileConnectionFactory.class);
      return connectionFactory.getFile(this.credential);
   }

   @Override
   public Serializable createLock() throws EpiBaseException
   {
      OutputStream out = null;
      OrchestraFile lockFile = null;
      OrchestraFile parentDirectory = null;
      String lockInfo = null;

      try
      {
         parentDirectory = getDirPath();
         lockFile = parentDirectory.createEntry(lockFileName);
         // createNewFile returns false when the file already exists. That TechnicalException is
         // not an IOException, so the catch below does not delete the other holder's file.
         if (!lockFile.createNewFile())
            throw new TechnicalException("Failed to create lock. Object is already locked", true);

         // Written as UTF-8, the same charset releaseLock uses to decode it.
         lockInfo = this.fileIdentifierGenerator.nextValue();
         out = lockFile.getOutputStream();
         out.write(lockInfo.getBytes("UTF-8"));
         out.close();
         // Nulling after a successful close keeps the catch block from closing the stream a second
         // time.
         out = null;
         return lockInfo;
      }
      catch (IOException e)
      {
         // A partly written file is removed so it cannot block later attempts; a failed delete is
         // ignored so the original IO error is reported.
         ResourceHelper.close(out);
         if (lockFile != null)
            try
            {
               lockFile.delete();
            }
            catch (IOException e1)
            {
            }
         // We only have a problem with our io.
         // If we get no lock because another node has the lock, we get the exception already in the earlier call
         throw new TechnicalException("Failed to create lock due to an io-failure", e, true);
      }
   }

   @Override
   public void releaseLock(Serializable lockInfo) throws EpiBaseException
   {
      // A token that is not a String throws ClassCastException here.
      String lockToken = (String) lockInfo;
      InputStream in = null;
      String content;

      // A null token means there is nothing to release.
      if (lockToken == null)
         return;
      try
      {
         OrchestraFile parentDirectory = getDirPath();
         OrchestraFile lockFile = parentDirectory.createEntry(this.lockFileName);
         // A missing file counts as already released.
         if (!lockFile.exists())
            return;

         in = lockFile.getInputStream();
         byte[] result = StreamHelper.readContentLeaveInOpen(in);
         in.close();
         in = null;
         content = new String(result, "UTF-8");
         // A file holding another token, for example a lock created again after this one timed
         // out, is left in place.
         if (content.equals(lockInfo))
            lockFile.delete();
      }
      catch (IOException e)
      {
         throw new TechnicalException("Failed to release lock due to an io-failure", e, true);
      }
      finally
      {
         // Closes the stream only when reading failed before the explicit close.
         ResourceHelper.close(in);
      }
   }

   private long getMaxLockTimeDefaultSettings()
   {
      EnvironmentSettingsService environmentSettingsService = ServiceRegistry.getServiceInstance("EnvironmentSettingsService",
            EnvironmentSettingsService.class);
      // Without the service the default is 5 × 60 × 1000 = 300000 ms.
      if (environmentSettingsService == null)
         return 5 * 60 * 1000; // 5 MINUTES in millisec

      String value = environmentSettingsService.getParameterValue("adapter.file.freeLocksAfter");
      // The third argument gives the same five minutes as the fallback above.
      return environmentSettingsService.getMilliseconds("adapter.file.freeLocksAfter", value, "5,MINUTE");
   }

   /**
    * Checks if a given lock file is over-time or not. This method will
    * return true in case the lock file was last modified longer ago than
    * the max. time for the lock, and false otherwise. This method is
    * provided as a helper method for releasing over-time locks.
    * 
    * @param lockFile the lock file
    * @return true in case the lock file is over-time (very old)
    * @throws IOException in case there is error
    */
   private boolean isLockFileOverTime(OrchestraFile lockFile) throws IOException
   {
      long lastModified = lockFile.getLastModified();
      // With maxLockTime 300000, a file modified 300001 ms ago is over time, while one modified
      // exactly 300000 ms ago is not.
      long timeSpan = System.currentTimeMillis() - lastModified;
      return (timeSpan > this.maxLockTime);
   }

   @Override
   public boolean isObjectLocked() throws EpiBaseException
   {
      try
      {
         OrchestraFile parentDirectory = getDirPath();
         OrchestraFile lockFile = parentDirectory.createEntry(this.lockFileName);
         if(!lockFile.exists())
            return false;
         // A stale file is deleted and reported as unlocked. Its owner's later releaseLock then
         // finds no file, or a newer token, and deletes nothing.
         if(!isLockFileOverTime(lockFile))
            return true;                              
         // the lock is over-time, so free it
         lockFile.delete();
         return false;
      }
      catch (IOException e)
      {
         throw new TechnicalException("Failed to release lock due to an io-failure", e, true);
      }
   }
   
}
