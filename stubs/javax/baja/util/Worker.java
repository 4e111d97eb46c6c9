// Stand-in for the station framework (javax.baja.util): runs the Runnables of a queue, one at a time.
package javax.baja.util;

import javax.baja.log.Log;

public class Worker
  implements Runnable
{
  public Worker(Queue queue) { this.queue = queue; }

  public void run()
  {
    thread = Thread.currentThread();
    while (thread == Thread.currentThread())
    {
      try
      {
        Object o = queue.dequeue(200);
        if (o != null) ((Runnable)o).run();
      }
      catch (InterruptedException e) { break; }
      catch (Throwable t) { log.error("Worker task failed", t); }
    }
  }

  public void stop() { thread = null; }

  private final Queue queue;
  private volatile Thread thread;
  private static final Log log = Log.getLog("sys");
}
