/*
 * Wraps another ChannelLock and moves recovery work into onPollingStart. A startup cleanup,
 * pending from construction or requested through cleanupOnStartup, runs there once. A token whose
 * release failed is released there again. createLock and isObjectLocked pass straight through.
 */
package ixvarex.impl.channel.base;

import emds.epi.decl.exceptions.EpiBaseException;

import java.io.Serializable;

public class SystemLockWithErrorHandling implements ChannelLock
{
   private ChannelLock innerLock;
   /**
    * Starts true, so the first onPollingStart runs the inner cleanup.
    */
   private boolean needCleanupOnNextCheck = true;
   /**
    * Holds only one token; a second failed release replaces the earlier one.
    */
   private Serializable deleteLockFileOnNextLock = null;

   public SystemLockWithErrorHandling(ChannelLock innerLock)
   {
      super();
      this.innerLock = innerLock;
   }
   
   public ChannelLock getInnerLock()
   {
      return innerLock;
   }
   
   public void setInnerLock(ChannelLock innerLock)
   {
      this.innerLock = innerLock;
   }
   
   @Override
   public void onPollingStart()throws EpiBaseException
   {
      if( needCleanupOnNextCheck )
      {
         // If the cleanup throws, the flag stays true and the pending release is skipped until a
         // later poll.
         this.innerLock.cleanupOnStartup();
         needCleanupOnNextCheck=false;
      }
      if( deleteLockFileOnNextLock!=null )
      {
         // If this retry throws, the token stays set and is tried again at the next polling start.
         this.innerLock.releaseLock( deleteLockFileOnNextLock );
         this.deleteLockFileOnNextLock=null;
      }
   }

   @Override
   public void cleanupOnStartup() throws EpiBaseException
   {
      this.needCleanupOnNextCheck=true;
   }

   @Override
   public Serializable createLock() throws EpiBaseException
   {
      return this.innerLock.createLock();
   }

   @Override
   public void releaseLock(Serializable lockInfo) throws EpiBaseException
   {
       try
      {
         this.innerLock.releaseLock(lockInfo);
      }
      catch (EpiBaseException e)
      {
         // The failure is remembered for a retry, but the caller still receives the exception.
         this.deleteLockFileOnNextLock=lockInfo;
         throw e;
      }
   }
   @Override
   public boolean isObjectLocked() throws EpiBaseException
   {
      return this.innerLock.isObjectLocked();
   }
}
