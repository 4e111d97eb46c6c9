// Stand-in for the station framework (javax.baja.naming): resolves many ords at once.
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

public class BatchResolve
{
  public BatchResolve(BOrd[] ords) { this.ords = ords; }

  public void resolve(BObject base)
  {
    targets = new BComponent[ords.length];
    for (int i = 0; i < ords.length; i++) targets[i] = (BComponent)ords[i].resolve(base);
  }

  public BComponent[] getTargetComponents() { return targets; }

  private final BOrd[] ords;
  private BComponent[] targets = new BComponent[0];
}
