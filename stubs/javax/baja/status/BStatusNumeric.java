// Stand-in for the station framework (javax.baja.status): a number with a status.
package javax.baja.status;

import javax.baja.sys.Property;

public final class BStatusNumeric
  extends BStatusValue
{
  public static final Property value = newProperty(0, 0d, null);

  public BStatusNumeric() {}
  public BStatusNumeric(double v) { setValue(v); }

  public double getValue() { return getDouble(value); }
  public void setValue(double v) { setDouble(value, v, null); }
}
