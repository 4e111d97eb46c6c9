// Stand-in for the station framework (javax.baja.sys): a property slot.
package javax.baja.sys;

public final class Property
  extends Slot
{
  Property(String name, int flags, BValue def, BFacets facets)
  {
    super(name, flags, facets);
    this.def = def;
  }

  /** The type of the value the property was declared or added with. */
  public Type getType() { return def.getType(); }

  final BValue def;
}
