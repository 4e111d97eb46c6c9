// Stand-in for the station framework (javax.baja.user): a station user.
package javax.baja.user;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BUser
  extends BComponent
{
  public static final Property cellPhoneNumber = newProperty(0, "", null);

  public String getCellPhoneNumber() { return getString(cellPhoneNumber); }
  public void setCellPhoneNumber(String v) { setString(cellPhoneNumber, v, null); }
}
