/*
 * Represents a held lock as an open stream, so releasing the lock means closing that stream; the
 * file name is kept only for log output.
 */
package emds.epi.impl.adapter.file.lock;

import emds.epi.impl.landscapedirectory.Lock;

import java.io.Closeable;
import java.io.IOException;
import java.util.logging.Logger;

public class StreamLock implements Lock
{
   private final static Logger logger         = Logger.getLogger("emds.runtime.file");
   
   private final String lockFileName;
   private final Closeable lockedStream;
   
   public StreamLock(String lockFileName, Closeable lockedStream)
   {
      this.lockFileName = lockFileName;
      this.lockedStream = lockedStream;
   }
   
   @Override
   public void release() throws IOException
   {
      logger.fine("close locked stream for "+lockFileName);
      // There is no guard against a second release; its effect depends on how the stream handles a
      // repeated close.
      lockedStream.close();
   }
   
}
