// Stand-in for the station framework (javax.baja.sys): an action slot, run by its component's doXxx method.
package javax.baja.sys;

public final class Action
  extends Slot
{
  Action(int flags, BValue parameterDefault, BFacets facets)
  {
    super(null, flags, facets);
    this.parameterDefault = parameterDefault;
  }

  public BValue getParameterDefault() { return parameterDefault; }

  final BValue parameterDefault;
}
