// Stand-in for the station framework (javax.baja.status): a boolean with a status.
package javax.baja.status;

import javax.baja.sys.Property;

public final class BStatusBoolean
  extends BStatusValue
{
  public static final Property value = newProperty(0, false, null);

  public BStatusBoolean() {}
  public BStatusBoolean(boolean v) { setValue(v); }

  public boolean getValue() { return getBoolean(value); }
  public void setValue(boolean v) { setBoolean(value, v, null); }
}
