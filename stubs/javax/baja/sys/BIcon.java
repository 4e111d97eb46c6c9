// Stand-in for the station framework (javax.baja.sys): an icon, held as the ord of its image; nothing loads it.
package javax.baja.sys;

public final class BIcon
  extends BSimple
{
  public static BIcon make(String ord) { return new BIcon(ord); }

  public static BIcon std(String name) { return new BIcon("module://icons/x16/" + name); }

  public static BIcon make(BIcon base, BIcon badge) { return new BIcon(base.ord + "|" + badge.ord); }

  private BIcon(String ord) { this.ord = ord; }

  public String toString() { return ord; }

  private final String ord;
}
