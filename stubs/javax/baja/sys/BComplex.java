// Stand-in for the station framework (javax.baja.sys): an object made of named slots. Every instance
// gets its own copy of each property's default before the subclass constructor runs.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BComplex
  extends BValue
{
  protected BComplex()
  {
    for (Slot s : slotTable(getClass()))
    {
      if (!(s instanceof Property)) continue;
      Property p = (Property)s;
      BValue v = p.def.newCopy();
      props.add(p);
      values.put(p, v);
      attach(p, v);
    }
  }

////////////////////////////////////////////////////////////////
// Slot declarations
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(null, flags, def, facets); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  protected static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
  protected static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
  protected static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }
  protected static Action newAction(int flags, BFacets facets) { return new Action(flags, null, facets); }
  protected static Action newAction(int flags, BValue parameterDefault, BFacets facets) { return new Action(flags, parameterDefault, facets); }
  protected static Topic newTopic(int flags, BFacets facets) { return new Topic(flags, facets); }

  /** The frozen slots of a class, superclass slots first, each named after its static field. */
  static List<Slot> slotTable(Class<?> cls)
  {
    List<Slot> table = tables.get(cls);
    if (table != null) return table;
    table = new ArrayList<>();
    if (cls != BComplex.class && BComplex.class.isAssignableFrom(cls.getSuperclass())) table.addAll(slotTable(cls.getSuperclass()));
    List<Slot> own = new ArrayList<>();
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        Slot s = (Slot)f.get(null);
        s.name = f.getName();
        s.frozen = true;
        own.add(s);
      }
      catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }
    own.sort((a, b) -> a.seq - b.seq);
    table.addAll(own);
    tables.put(cls, table);
    return table;
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  public Property getProperty(String name)
  {
    synchronized (lock) { for (Property p : props) if (p.name.equals(name)) return p; }
    return null;
  }

  public Property[] getProperties()
  {
    synchronized (lock) { return props.toArray(new Property[0]); }
  }

  public BValue get(Property p) { synchronized (lock) { return values.get(p); } }

  public BValue get(String name) { Property p = getProperty(name); return p == null ? null : get(p); }

  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public double getDouble(Property p) { return ((BDouble)get(p)).getDouble(); }
  public String getString(Property p) { return ((BString)get(p)).getString(); }

  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public void set(Property p, BValue v) { set(p, v, null); }

  /** Replaces the value: a replaced component is stopped, a new one started if this is running. */
  public void set(Property p, BValue v, Context cx)
  {
    if (v instanceof BComplex && ((BComplex)v).parent != null) throw new IllegalStateException("Value is already parented: " + p);
    BValue old;
    synchronized (lock)
    {
      if (!values.containsKey(p)) throw new IllegalArgumentException("No such property: " + p);
      old = values.put(p, v);
    }
    detach(old);
    attach(p, v);
    fwChanged(p);
    changed(p, cx);
  }

  void attach(Property p, BValue v)
  {
    if (!(v instanceof BComplex)) return;
    BComplex c = (BComplex)v;
    c.parent = this;
    c.propInParent = p;
    if (this instanceof BComponent && ((BComponent)this).isRunning() && c instanceof BComponent) ((BComponent)c).start();
  }

  void detach(BValue old)
  {
    if (!(old instanceof BComplex)) return;
    if (old instanceof BComponent && ((BComponent)old).isRunning()) ((BComponent)old).stop();
    ((BComplex)old).parent = null;
    ((BComplex)old).propInParent = null;
  }

  /** Framework bookkeeping that runs before changed(), whatever an override of changed() does. */
  void fwChanged(Property p) {}

  public void changed(Property p, Context cx) {}

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BComplex getParent() { return parent; }

  public Property getPropertyInParent() { return propInParent; }

  public String getName() { return propInParent == null ? null : propInParent.name; }

  public boolean isComplex() { return true; }

  /** The slot path from the root, such as "/Services/SmsService". */
  public String getSlotPath()
  {
    // This stub returns the path as a plain string, empty for the root, while the framework's
    // getSlotPath returns a SlotPath object.
    return parent == null ? "" : parent.getSlotPath() + "/" + getName();
  }

////////////////////////////////////////////////////////////////
// Copies
////////////////////////////////////////////////////////////////

  public BValue newCopy()
  {
    try
    {
      java.lang.reflect.Constructor<?> c = getClass().getDeclaredConstructor();
      c.setAccessible(true);
      BComplex copy = (BComplex)c.newInstance();
      copy.copyFrom(this);
      return copy;
    }
    catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
  }

  /** Copies every property value of the source, a complex of the same type. */
  public void copyFrom(BComplex src)
  {
    for (Property p : src.getProperties())
    {
      BValue v = src.get(p);
      Property mine = p.frozen ? p : getProperty(p.name);
      if (mine == null)
      {
        if (this instanceof BComponent) ((BComponent)this).add(p.name, v.newCopy(), p.flags);
        continue;
      }
      BValue cur = get(mine);
      if (v instanceof BComplex && cur != null && cur.getClass() == v.getClass()) ((BComplex)cur).copyFrom((BComplex)v);
      else set(mine, v.newCopy(), null);
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  final Object lock = new Object();
  final List<Property> props = new ArrayList<>();
  final Map<Property, BValue> values = new HashMap<>();
  private BComplex parent;
  private Property propInParent;
  private static final Map<Class<?>, List<Slot>> tables = new ConcurrentHashMap<>();
}
