/*
 * Pings every registered BIPingable, either on demand through the ping action or on a timer
 * started at steady state. restartTimer cancels any existing ticket, pings once at once, then
 * schedules the ping action every pingFrequency. Changes to pingEnabled or pingFrequency restart
 * the timer while the component is running. A round is skipped while the BIBasicPingMonitorParent
 * parent reports disabled or fatal fault.
 */
package com.tridium.sms.ping;

import java.util.Enumeration;
import java.util.Vector;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBasicPingMonitor is a component to manage the pinging of
 * BIPingable components.  It pings all BIPingable components
 * that have been registered with it.
 *
 */
public final class BBasicPingMonitor
  extends BComponent
{

  ///////////////////////////////////////////////////////////////
  // Property
  ///////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>pingEnabled</code> property.
   * If enabled the monitor will automatically ping all registered
   * BIPingables every <code>pingFrequency</code>.
   *
   */
  public static final Property pingEnabled = newProperty(0, true, null);

  public final boolean getPingEnabled() { return getBoolean(pingEnabled); }

  public final void setPingEnabled(boolean v) { setBoolean(pingEnabled, v, null); }

  /**
   * Slot for the <code>pingFrequency</code> property.
   * The frequency to ping the connection.
   *
   */
  public static final Property pingFrequency = newProperty(0, BRelTime.make(60000L), BFacets.make("min", BRelTime.make(1000L)));

  public final BRelTime getPingFrequency() { return (BRelTime)get(pingFrequency); }

  public final void setPingFrequency(BRelTime v) { set(pingFrequency, v, null); }

  ///////////////////////////////////////////////////////////////
  // Action
  ///////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>ping</code> action.
   * Ping all registered pingables.
   * @see #ping
   *
   */
  public static final Action ping = newAction(0, null);

  public final void ping() { invoke(ping, null, null); }

  ////////////////////////////////////////////////////////////////
  // BComponent methods
  ////////////////////////////////////////////////////////////////

  public final void atSteadyState()
  {
    // No timer runs before steady state, so pinging starts here and not when the component starts.
    restartTimer();
  }

  public final void stopped()
  {
    stopTimer();
  }

  /**
   * Change event.
   */
  public final void changed(Property prop, Context context)
  {
    // Edits made while the component is not running do not start a timer. atSteadyState picks up
    // the current values instead.
    if (!isRunning()) return;
    if (prop == pingEnabled || prop == pingFrequency) restartTimer();
  }

  public final Type getType() { return TYPE; }
  
  public final boolean isParentLegal(BComponent parent)
  {
    // This restriction is what makes the cast in getMonitorParent hold.
    return (parent instanceof BIBasicPingMonitorParent);
  }

  private final BIBasicPingMonitorParent getMonitorParent()
  {
    return (BIBasicPingMonitorParent)getParent();
  }

  public final BIcon getIcon() { return icon; }

  ////////////////////////////////////////////////////////////////
  // Timer
  ////////////////////////////////////////////////////////////////

  private final void restartTimer()
  {
    // Cancelling first keeps at most one schedule active, however often the timer is restarted.
    stopTimer();

    if (getPingEnabled())
    {
      // With the default of 60000 ms, one ping happens now and then one every 60 s. The frequency
      // facet has a minimum of 1000 ms.
      ping();
      // The schedule fires the ping action on this component, so each period runs through doPing.
      ticket = Clock.schedulePeriodically(this, getPingFrequency(), ping, null);
    }
  }
  
  private final void stopTimer()
  {
    if (ticket != null) { ticket.cancel(); ticket = null; }
  }

  public final void doPing()
  {
    // Only this round is skipped. The timer keeps firing, so pinging resumes once the parent
    // recovers.
    if (getMonitorParent().isDisabled() || getMonitorParent().isFatalFault())
    {
      return;
    }

    // Pingables are pinged in the order they were added. One added twice is pinged twice per
    // round.
    Enumeration en = pingables.elements();
    while(en.hasMoreElements())
    {
      ((BIPingable)en.nextElement()).ping();
    }
  }

  public final void addPingable(final BIPingable pingable)
  {
    // No duplicate check is made.
    pingables.add(pingable);
  }

  public final void removePingable(final BIPingable pingable)
  {
    // Removes only the first matching entry. Removing one that is not registered changes nothing.
    pingables.remove(pingable);
  }

  /**
   * Constructor - initialize private fields
   */
  public BBasicPingMonitor() {
    initFields();
  }

  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  private Vector pingables;
  /**
   * Null whenever no periodic ping is scheduled.
   */
  private Clock.Ticket ticket;
  private final static BIcon icon = BIcon.std("monitor.png");

  private final void initFields()
  {
    pingables = new Vector();
    ticket = null;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BBasicPingMonitor.class);

}
