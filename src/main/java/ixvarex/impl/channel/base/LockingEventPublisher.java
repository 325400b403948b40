package ixvarex.impl.channel.base;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.processengine.dispatcher.EventPublisher;
import emds.epi.decl.server.processengine.dispatcher.FiredEvent;
import emds.epi.impl.baseservice.BaseNodeData;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.context.TransactionAdapter;

import java.io.Serializable;

public class LockingEventPublisher implements EventPublisher
{
   /**
    * When null, no locking takes place and events are passed straight on.
    */
   private ChannelLock channelLock;
   private EventPublisher publisher;
   private Serializable channelResponseInfo=null;

   public LockingEventPublisher( EventPublisher publisher)
   {
      this.publisher = publisher;
   }
   
   public void setChannelLock(ChannelLock channelLock)
   {
      this.channelLock=channelLock;
   }
   
   public Serializable getChannelResponseInfo()
   {
      return channelResponseInfo;
   }
   
   /**
    * If needed lock the channel. A member is registered at the current transaction
    * so that the lock is released again on rollback.
    * @throws EpiBaseException if the lock cannot be created
    */
   public void acquireLockAndCallbackOnFinish() throws EpiBaseException
   {
      if( channelLock == null )
         return;
      
      //Create a lock and register to undo it if transaction doesn't suceeded
      channelResponseInfo = channelLock.createLock();
      // The lock is released only on rollback. After a commit it stays until released elsewhere,
      // for example by a stale timeout.
      RuntimeContext.obtainContext().registerMember(new TransactionAdapter()
      {
         public void rollback()
         {
            try
            {
               channelLock.releaseLock(channelResponseInfo);
            }
            catch (EpiBaseException e)
            {
               // there is nothing we can do!
            }
         }
      });  
   }
   
   @Override
   public void publishEvent(FiredEvent externalEvent, ChannelQOSLevel requiredQOS) throws EpiBaseException
   {
      if( channelLock != null )
      {
         // Hands the lock token to the event together with this node's id.
         externalEvent.aquireResponse(channelResponseInfo, BaseNodeData.getNodeId());
         RuntimeContext.obtainContext().registerMember(new TransactionAdapter()
         {
            // Forgets the token once the transaction closes, so it is not reused for a later
            // event.
            public void close()
            {
              channelResponseInfo=null;
            }
         });
         
      }
      publisher.publishEvent(externalEvent, requiredQOS);
   }
}
