/*
 * Runs queued timer jobs one at a time on a daemon thread. addJob enqueues, run blocks on the
 * queue and executes each job through RuntimeContext.executeWithoutException, and shutdown clears
 * the running flag and interrupts the wait so the loop ends.
 */
package ixvarex.impl.channel.base;

import emds.epi.decl.server.timer.TimerJob;
import emds.epi.impl.context.RuntimeContext;

import java.util.concurrent.LinkedBlockingQueue;

public class PollingThread extends Thread
{
   private volatile boolean running;
   private LinkedBlockingQueue<TimerJob> timerJobs=new LinkedBlockingQueue<TimerJob>();
   
   public void addJob(TimerJob job)
   {
      this.timerJobs.add(job);
   }
   
   public void startup()
   {
      this.running = true;
      // Must be set before start(); as a daemon, the thread does not keep the JVM alive.
      setDaemon(true);
      start();
   }
   
   public void shutdown()
   {
      this.running = false;
      this.interrupt();
   }

   @Override
   public void run()
   {
      this.setName("PollingThread");
      while (this.running)
      {
         TimerJob job;
         try
         {
            // wait for the next job; shutdown() interrupts the wait
            job=timerJobs.take();
         }
         catch (InterruptedException e)
         {
            // After an interrupt the loop rechecks running; while still running it simply waits
            // again.
            continue;
         }
         if( job!= null)
         {
            RuntimeContext.executeWithoutException( () ->  job.execute() );
         }
      }
   }
   
}
