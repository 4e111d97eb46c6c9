// Stand-in for the station framework (javax.baja.status): status bits (disabled, fault, down).
package javax.baja.status;

import javax.baja.sys.BSimple;

public final class BStatus
  extends BSimple
{
  /**
   * This stub defines only the disabled, fault and down bits; the framework's status also has
   * alarm, stale, overridden and null bits.
   */
  public static final int DISABLED = 1;
  public static final int FAULT = 2;
  public static final int DOWN = 4;

  public static final BStatus ok = new BStatus(0);

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }

  public static BStatus makeDown(BStatus s, boolean down) { return make(down ? s.bits | DOWN : s.bits & ~DOWN); }

  private BStatus(int bits) { this.bits = bits; }

  public int getBits() { return bits; }
  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }

  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }

  public int hashCode() { return bits; }

  public String toString()
  {
    if (bits == 0) return "{ok}";
    StringBuilder s = new StringBuilder();
    if (isDisabled()) s.append(",disabled");
    if (isFault()) s.append(",fault");
    if (isDown()) s.append(",down");
    return "{" + s.substring(1) + "}";
  }

  private final int bits;
}
