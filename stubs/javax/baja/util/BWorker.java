// Stand-in for the station framework (javax.baja.util): a component that runs its worker on a thread of
// its own while it is started.
package javax.baja.util;

import javax.baja.sys.BComponent;

public abstract class BWorker
  extends BComponent
{
  public abstract Worker getWorker();

  public abstract IFuture post(Runnable r);

  protected String getWorkerThreadName() { return "Worker:" + getName(); }

  public void started()
  {
    Thread t = new Thread(getWorker(), getWorkerThreadName());
    t.setDaemon(true);
    t.start();
  }

  public void stopped() { getWorker().stop(); }
}
