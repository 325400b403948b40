/*
 * Creates a file-system channel lock and, on request, wraps it in SystemLockWithErrorHandling,
 * which moves startup cleanup and failed releases to the next polling start.
 */
package ixvarex.impl.channel.base;

import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.util.Duration;

public class ChannelLockFactory
{
   public static ChannelLock createFileLockFactory( boolean withErrorHandling, Reference<FileEnvironmentEntry> baseDirectory, NamedReference<Credential> credential, String qualifier, Duration duration )
   {
      ChannelLock result = new FileSystemLock( baseDirectory, credential, qualifier, duration );       
      // Without error handling, callers get the plain FileSystemLock and see each cleanup or
      // release failure directly.
      if( withErrorHandling )
         result = addErrorHandling( result );
      return result;
   }
   
   public static ChannelLock addErrorHandling( ChannelLock channelLock)
   {
      return new SystemLockWithErrorHandling(channelLock);
   }
   
   
}
