/*
 * Runs queued Runnables on one worker for sms components. getWorker() creates the queue and worker
 * lazily on its first call and returns the same worker afterwards. post() adds work to that shared
 * queue, so it succeeds only after getWorker() has run and while the component is running.
 */
package com.tridium.sms.util;

import javax.baja.sys.NotRunningException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BWorker;
import javax.baja.util.IFuture;
import javax.baja.util.Queue;
import javax.baja.util.Worker;

/**
 * BSmsWorker is a worker thread for sms components.
 *
 */
public class BSmsWorker
  extends BWorker
{

////////////////////////////////////////////////////////////////
// BWorker Overrides
////////////////////////////////////////////////////////////////

  /**
   * Posts an item to the worker's queue.
   */
  public final IFuture post(Runnable runnable)
  {
    // check if running and queue is initialized
    if(!isRunning() || queue == null)
      throw new NotRunningException();

    queue.enqueue(runnable);

    // always returns null
    return null;
  }

  /**
   * Get the worker.
   */
  public final Worker getWorker()
  {
    // The null check makes creation happen once; later calls return the same worker bound to the
    // same queue.
    if(worker == null)
    {
      queue  = new Queue();
      worker = new Worker(queue);
    }
    return worker; 
  }

  protected String getWorkerThreadName()
  {
    // With a parent named "SmsService" and this worker named "worker", the name is
    // "SmsWorker:SmsService:worker"; getParent() must be non-null here.
    return "SmsWorker:" + getParent().getName() + ':' + getName();
  }

////////////////////////////////////////////////////////////////
// Module
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSmsWorker.class);

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BSmsWorker()
  {
    initFields();
  }
  
////////////////////////////////////////////////////////////////
// Field Initialization
////////////////////////////////////////////////////////////////

  private final void initFields()
  {
    // Both start null, so getWorker() builds them on first use and post() rejects work before
    // that.
    queue  = null;
    worker = null;
  }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
  
  private Queue queue;
  private Worker  worker;
}
