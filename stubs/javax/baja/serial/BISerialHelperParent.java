// Stand-in for the station framework (javax.baja.serial): the owner of a serial port configuration.
package javax.baja.serial;

import javax.baja.sys.BInterface;

public interface BISerialHelperParent
  extends BInterface
{
}
