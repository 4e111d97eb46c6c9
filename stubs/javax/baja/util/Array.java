// Stand-in for the station framework (javax.baja.util): a growable array of one component class.
package javax.baja.util;

import java.util.ArrayList;
import java.util.Collections;

public class Array
{
  public Array(Class<?> cls) { this.cls = cls; }

  public void add(Object o) { list.add(o); }

  public void addAll(Object[] a) { Collections.addAll(list, a); }

  /** The items as an array of the class given at construction. */
  public Object[] trim() { return list.toArray((Object[])java.lang.reflect.Array.newInstance(cls, list.size())); }

  private final Class<?> cls;
  private final ArrayList<Object> list = new ArrayList<>();
}
