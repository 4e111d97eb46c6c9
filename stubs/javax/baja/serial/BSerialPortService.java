// Stand-in for the station framework (javax.baja.serial): the serial port service of the station.
package javax.baja.serial;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

public class BSerialPortService
  extends BAbstractService
  implements BISerialService
{
  public static final Property minTimeout = newProperty(0, 100, null);

  public int getMinTimeout() { return getInt(minTimeout); }

  public Type[] getServiceTypes() { return new Type[] { BISerialService.TYPE }; }
}
