// Stand-in for the station framework (javax.baja.ui.pane): a pane that lays its child widgets in a row.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;

public class BFlowPane
  extends BWidget
{
  public BFlowPane(BHalign halign) { this.halign = halign; }

  public BHalign getHalign() { return halign; }

  private final BHalign halign;
}
