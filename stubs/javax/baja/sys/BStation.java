// Stand-in for the station framework (javax.baja.sys): the station, the root of the component tree, and
// its start: (1) the licence step, (2) the component start.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.List;

public class BStation
  extends BComponent
{
  /** The full station start: the licence step, then the component start. */
  public final void startStation()
  {
    for (BAbstractService s : services(this, new ArrayList<>()))
    {
      try { s.getLicenseFeature(); }
      catch (RuntimeException e) { s.fatalFault(e.getMessage()); }
    }
    startComponents();
  }

  /** The component start alone: the step that follows the licence step. */
  public final void startComponents()
  {
    Sys.station = this;
    start();
    Sys.services.addAll(services(this, new ArrayList<>()));
    for (BAbstractService s : Sys.services)
    {
      try { s.serviceStarted(); }
      catch (Exception e) { log.error("serviceStarted failed on " + s.getSlotPath(), e); }
    }
    Sys.stationStarted = true;
    stationStartedTree();
    atSteadyStateTree();
  }

  public final void stopStation()
  {
    for (BAbstractService s : Sys.services)
    {
      try { s.serviceStopped(); }
      catch (Exception e) { log.error("serviceStopped failed on " + s.getSlotPath(), e); }
    }
    stop();
    Sys.services.clear();
    Sys.stationStarted = false;
    Sys.station = null;
  }

  private static List<BAbstractService> services(BComponent c, List<BAbstractService> list)
  {
    if (c instanceof BAbstractService) list.add((BAbstractService)c);
    for (Object child : c.getChildren(BComponent.class)) services((BComponent)child, list);
    return list;
  }
}
