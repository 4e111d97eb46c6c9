// Stand-in for the station framework (javax.baja.workbench): the workbench window holding the widgets,
// with the ord of what it is connected to.
package javax.baja.workbench;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComplex;
import javax.baja.ui.BWidget;

public class BWbShell
  extends BWidget
{
  public BWbShell(BOrd activeOrd) { this.activeOrd = activeOrd; }

  public BOrd getActiveOrd() { return activeOrd; }

  /** The shell that holds the widget, or null. */
  public static BWbShell getWbShell(BComplex widget)
  {
    for (BComplex c = widget; c != null; c = c.getParent()) if (c instanceof BWbShell) return (BWbShell)c;
    return null;
  }

  private final BOrd activeOrd;
}
