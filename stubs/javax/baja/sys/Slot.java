// Stand-in for the station framework (javax.baja.sys): a slot; a frozen slot is named after its static field.
package javax.baja.sys;

public abstract class Slot
{
  Slot(String name, int flags, BFacets facets)
  {
    this.name = name;
    this.flags = flags;
    this.facets = facets;
    this.seq = nextSeq++;
  }

  public String getName() { return name; }

  public int getFlags() { return flags; }

  public BFacets getFacets() { return facets; }

  /** Declared by a class, not added to an instance. */
  public boolean isFrozen() { return frozen; }

  public String toString() { return name; }

  String name;
  boolean frozen;
  final int flags;
  final BFacets facets;
  final int seq;
  private static int nextSeq;
}
