// Stand-in for the station framework (javax.baja.ui): a widget. No window is drawn; widgets hold state.
package javax.baja.ui;

import javax.baja.sys.BComponent;

public class BWidget
  extends BComponent
{
}
