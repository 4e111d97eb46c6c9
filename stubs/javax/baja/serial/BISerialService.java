// Stand-in for the station framework (javax.baja.serial): the station's serial port service.
package javax.baja.serial;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BISerialService
  extends BInterface
{
  /** The shortest receive timeout, in milliseconds, that the ports honour. */
  int getMinTimeout();

  Type TYPE = Sys.loadType(BISerialService.class);
}
