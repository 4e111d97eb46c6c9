// Stand-in for the station framework (javax.baja.sys): a component: dynamic children, actions, topics,
// links and a lifecycle that runs whatever the subclass's overrides do.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.baja.log.Log;
import javax.baja.nav.BINavNode;
import javax.baja.spy.SpyWriter;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

public class BComponent
  extends BComplex
  implements BINavNode
{

////////////////////////////////////////////////////////////////
// Children
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue value) { return add(name, value, 0); }

  /** Adds a dynamic property; a name ending in '?' is made unique (sms, sms1, ...). */
  public Property add(String name, BValue value, int flags)
  {
    if (value instanceof BComponent && !((BComponent)value).isParentLegal(this))
      throw new IllegalArgumentException("Illegal parent " + getType() + " for " + value.getType());
    if (value instanceof BComplex && ((BComplex)value).getParent() != null) throw new IllegalStateException("Value is already parented");
    Property p;
    synchronized (lock)
    {
      if (name == null) name = "child?";
      if (name.endsWith("?"))
      {
        String base = name.substring(0, name.length() - 1);
        name = base;
        for (int i = 1; getProperty(name) != null; i++) name = base + i;
      }
      else if (getProperty(name) != null) throw new IllegalArgumentException("Duplicate name: " + name);
      p = new Property(name, flags, value, null);
      props.add(p);
      values.put(p, value);
    }
    attach(p, value);
    added(p, null);
    return p;
  }

  public void remove(BComplex child) { remove(child.getPropertyInParent()); }

  public void remove(String name) { remove(getProperty(name)); }

  public void remove(Property p)
  {
    if (p.isFrozen()) throw new IllegalArgumentException("Cannot remove frozen slot " + p);
    BValue old;
    synchronized (lock)
    {
      if (!props.remove(p)) return;
      old = values.remove(p);
    }
    detach(old);
    removed(p, old, null);
  }

  /** The children that are instances of the class, in slot order. */
  public Object[] getChildren(Class<?> cls)
  {
    List<Object> list = new java.util.ArrayList<>();
    for (Property p : getProperties())
    {
      BValue v = get(p);
      if (cls.isInstance(v)) list.add(v);
    }
    return list.toArray((Object[])java.lang.reflect.Array.newInstance(cls, list.size()));
  }

  public boolean isParentLegal(BComponent parent) { return true; }

  public void added(Property p, Context cx) {}

  public void removed(Property p, BValue old, Context cx) {}

////////////////////////////////////////////////////////////////
// Actions and topics
////////////////////////////////////////////////////////////////

  /** Runs the action at once, or through post() when it is flagged ASYNC. */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    if ((action.getFlags() & Flags.ASYNC) != 0)
    {
      post(action, arg, cx);
      return null;
    }
    return doInvoke(action, arg, cx);
  }

  /** Calls doXxx for action xxx, with the argument if the method takes one. */
  public BValue doInvoke(Action action, BValue arg, Context cx)
  {
    String name = "do" + Character.toUpperCase(action.getName().charAt(0)) + action.getName().substring(1);
    for (Method m : getClass().getMethods())
    {
      if (!m.getName().equals(name) || m.getParameterCount() > 1) continue;
      try
      {
        Object r;
        if (m.getParameterCount() == 0) r = m.invoke(this);
        else r = m.invoke(this, arg != null ? arg : action.getParameterDefault().newCopy());
        return r instanceof BValue ? (BValue)r : null;
      }
      catch (InvocationTargetException e)
      {
        Throwable t = e.getCause();
        if (t instanceof RuntimeException) throw (RuntimeException)t;
        if (t instanceof Error) throw (Error)t;
        throw new RuntimeException(t);
      }
      catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }
    throw new IllegalStateException("No method " + name + " on " + getType());
  }

  /** By default an asynchronous action runs on a background thread. */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    Invocation inv = new Invocation(this, action, arg, cx);
    background.execute(() -> {
      try { inv.run(); }
      catch (Throwable t) { log.error("Action " + action + " failed on " + getSlotPath(), t); }
    });
    return null;
  }

  /** Hands the event to every action linked to the topic. */
  public void fire(Topic topic, BValue event, Context cx)
  {
    for (Link k : links)
    {
      if (k.sourceSlot != topic) continue;
      try { k.target.invoke((Action)k.targetSlot, event, cx); }
      catch (RuntimeException e) { log.error("Link from " + topic + " failed", e); }
    }
  }

  /** Links the source's slot to this component's slot: firing the topic invokes this action. */
  public void linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    // This stub ignores the name, adds no link slot and returns nothing, keeping the link in a
    // list on the source; the framework's linkTo adds a link property under that name to this
    // target and returns it.
    source.links.add(new Link(this, sourceSlot, targetSlot));
  }

  private static final class Link
  {
    Link(BComponent target, Slot sourceSlot, Slot targetSlot) { this.target = target; this.sourceSlot = sourceSlot; this.targetSlot = targetSlot; }
    final BComponent target;
    final Slot sourceSlot;
    final Slot targetSlot;
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public final boolean isRunning() { return running; }

  public void started() throws Exception {}
  public void stopped() throws Exception {}
  public void stationStarted() throws Exception {}
  public void atSteadyState() throws Exception {}

  /** Starts this component, then its child components. */
  final void start()
  {
    running = true;
    call(this::started, "started");
    for (Object c : getChildren(BComponent.class)) ((BComponent)c).start();
  }

  final void stop()
  {
    running = false;
    call(this::stopped, "stopped");
    for (Object c : getChildren(BComponent.class)) ((BComponent)c).stop();
  }

  final void stationStartedTree()
  {
    call(this::stationStarted, "stationStarted");
    for (Object c : getChildren(BComponent.class)) ((BComponent)c).stationStartedTree();
  }

  final void atSteadyStateTree()
  {
    call(this::atSteadyState, "atSteadyState");
    for (Object c : getChildren(BComponent.class)) ((BComponent)c).atSteadyStateTree();
  }

  private interface Callback { void run() throws Exception; }

  private void call(Callback cb, String what)
  {
    try { cb.run(); }
    catch (Exception e) { log.error(what + " failed on " + getSlotPath(), e); }
  }

////////////////////////////////////////////////////////////////
// Presentation
////////////////////////////////////////////////////////////////

  public BIcon getIcon() { return BIcon.std("object.png"); }

  /** The child components. */
  public BINavNode[] getNavChildren() { return (BINavNode[])getChildren(BComponent.class); }

  /** The standard spy page: a table of the properties and their values. */
  public void spy(SpyWriter out) throws Exception
  {
    out.startTable(true);
    out.trTitle(getType() + " " + getSlotPath(), 2);
    for (Property p : getProperties())
    {
      out.w("<tr>");
      out.td(p.getName());
      out.td(get(p));
      out.w("</tr>");
    }
    out.endTable();
  }

  static final Log log = Log.getLog("sys");
  private static final ExecutorService background = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "ComponentAction");
    t.setDaemon(true);
    return t;
  });
  private volatile boolean running;
  private final List<Link> links = new CopyOnWriteArrayList<>();
}
