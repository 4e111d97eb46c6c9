// Stand-in for the station framework (javax.baja.sys): types from the modules' manifests, the running
// station's services and the licence manager.
package javax.baja.sys;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.license.LicenseManager;

public final class Sys
{

////////////////////////////////////////////////////////////////
// Types
////////////////////////////////////////////////////////////////

  /** The type of a class: module:Name from its module's manifest, else baja:Name. */
  public static Type loadType(Class<?> cls)
  {
    return types.computeIfAbsent(cls, c -> {
      String module = "baja";
      String name = c.getSimpleName();
      for (Properties m : manifests())
        for (String key : m.stringPropertyNames())
          if (key.startsWith("type.") && m.getProperty(key).equals(c.getName()))
          {
            module = m.getProperty("name");
            name = key.substring(5);
          }
      if (module.equals("baja") && name.length() > 1 && name.charAt(0) == 'B' && Character.isUpperCase(name.charAt(1))) name = name.substring(1);
      return new Type(module, name, c);
    });
  }

  /** The type named module:Name in a module's manifest. */
  public static Type getType(String spec)
  {
    int colon = spec.indexOf(':');
    for (Properties m : manifests())
    {
      String cls = m.getProperty("type." + spec.substring(colon + 1));
      if (cls != null && m.getProperty("name").equals(spec.substring(0, colon)))
      {
        try { return loadType(Class.forName(cls)); }
        catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
      }
    }
    throw new IllegalArgumentException("Unknown type " + spec);
  }

  /** The manifest of the module whose package holds the class, or null. */
  public static Properties getModule(Class<?> cls)
  {
    for (Properties m : manifests())
      if (cls.getName().startsWith(m.getProperty("package") + ".")) return m;
    return null;
  }

  private static synchronized List<Properties> manifests()
  {
    if (manifests == null)
    {
      manifests = new ArrayList<>();
      try
      {
        Enumeration<URL> e = Sys.class.getClassLoader().getResources("META-INF/module.properties");
        while (e.hasMoreElements())
        {
          Properties p = new Properties();
          try (InputStream in = e.nextElement().openStream()) { p.load(in); }
          manifests.add(p);
        }
      }
      catch (java.io.IOException ex) { throw new IllegalStateException(ex); }
    }
    return manifests;
  }

////////////////////////////////////////////////////////////////
// Station
////////////////////////////////////////////////////////////////

  public static boolean isStationStarted() { return stationStarted; }

  public static BStation getStation() { return station; }

  /** The running service registered under the type. */
  public static BAbstractService getService(Type type)
  {
    for (BAbstractService s : services)
      for (Type t : s.getServiceTypes())
        if (t.is(type)) return s;
    throw new ServiceNotFoundException(type.toString());
  }

  public static LicenseManager getLicenseManager() { return licenseManager; }

  static volatile BStation station;
  static volatile boolean stationStarted;
  static final List<BAbstractService> services = new java.util.concurrent.CopyOnWriteArrayList<>();
  private static final Map<Class<?>, Type> types = new ConcurrentHashMap<>();
  private static List<Properties> manifests;
  private static final LicenseManager licenseManager = new LicenseManager();
}
