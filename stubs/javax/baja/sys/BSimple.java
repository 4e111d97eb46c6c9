// Stand-in for the station framework (javax.baja.sys): an immutable value, shared rather than copied.
package javax.baja.sys;

public abstract class BSimple
  extends BValue
{
  public BValue newCopy() { return this; }
}
