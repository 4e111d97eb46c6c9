// Stand-in for the station framework (javax.baja.util): a first-in first-out queue between threads.
package javax.baja.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Queue
{
  public void enqueue(Object o) { q.add(o); }

  /** The next item, or null when none arrives within the timeout. */
  public Object dequeue(long timeoutMillis) throws InterruptedException { return q.poll(timeoutMillis, TimeUnit.MILLISECONDS); }

  private final LinkedBlockingQueue<Object> q = new LinkedBlockingQueue<>();
}
