/*
 * Declares the operations of a channel lock: cleanup at startup, a hook at the start of each poll,
 * creating a lock that returns a token, releasing by that token, and checking whether the object
 * is locked.
 */
package ixvarex.impl.channel.base;

import emds.epi.decl.exceptions.EpiBaseException;

import java.io.Serializable;

public interface ChannelLock
{
   public void cleanupOnStartup() throws EpiBaseException;
   public void onPollingStart()throws EpiBaseException;
   public Serializable createLock()throws EpiBaseException;
   public void releaseLock( Serializable lockInfo )throws EpiBaseException;
   public boolean isObjectLocked() throws EpiBaseException;
}
