// Stand-in for the station framework (javax.baja.sys): a type, named module:Name.
package javax.baja.sys;

public final class Type
{
  Type(String module, String name, Class<?> cls)
  {
    this.module = module;
    this.name = name;
    this.cls = cls;
  }

  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }

  /** A new instance made by the no-argument constructor. */
  public BObject getInstance()
  {
    try
    {
      java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject)c.newInstance();
    }
    catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot make " + this, e); }
  }

  public String toString() { return module + ":" + name; }

  private final String module;
  private final String name;
  private final Class<?> cls;
}
