// Stand-in for the station framework (javax.baja.user): the service holding the station's users.
package javax.baja.user;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUserService
  extends BAbstractService
{
  public static final Type TYPE = Sys.loadType(BUserService.class);

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }
}
