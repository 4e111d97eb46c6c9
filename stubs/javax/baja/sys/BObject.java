// Stand-in for the station framework (javax.baja.sys): the root of every framework object.
package javax.baja.sys;

public abstract class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public boolean isComplex() { return false; }

  public BObject asObject() { return this; }

  public String toString() { return getType().toString(); }
}
