// Stand-in for the station framework (javax.baja.naming): this machine, where ords are resolved.
package javax.baja.naming;

import javax.baja.sys.BObject;

public final class BLocalHost
  extends BObject
{
  public static final BLocalHost INSTANCE = new BLocalHost();

  private BLocalHost() {}
}
