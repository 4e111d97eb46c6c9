// Stand-in for the station framework (javax.baja.ui.enums): a horizontal alignment.
package javax.baja.ui.enums;

import javax.baja.sys.BSimple;

public final class BHalign
  extends BSimple
{
  public static final BHalign left = new BHalign("left");

  private BHalign(String tag) { this.tag = tag; }

  public String toString() { return tag; }

  private final String tag;
}
