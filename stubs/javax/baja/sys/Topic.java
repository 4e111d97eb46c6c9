// Stand-in for the station framework (javax.baja.sys): a topic slot; firing it invokes the linked actions.
package javax.baja.sys;

public final class Topic
  extends Slot
{
  Topic(int flags, BFacets facets) { super(null, flags, facets); }
}
