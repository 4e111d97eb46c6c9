// Stand-in for the station framework (javax.baja.sys): a value a property can hold.
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
  public abstract BValue newCopy();
}
