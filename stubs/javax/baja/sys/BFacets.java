// Stand-in for the station framework (javax.baja.sys): named values that describe a slot.
package javax.baja.sys;

import java.util.LinkedHashMap;

public final class BFacets
  extends BSimple
{
  public static final BFacets NULL = new BFacets();

  public static BFacets make(String k, BObject v) { return make(new Object[] { k, v }); }

  public static BFacets make(String k1, BObject v1, String k2, BObject v2) { return make(new Object[] { k1, v1, k2, v2 }); }

  public static BFacets make(String k1, BObject v1, String k2, BObject v2, String k3, BObject v3)
  {
    return make(new Object[] { k1, v1, k2, v2, k3, v3 });
  }

  private static BFacets make(Object[] pairs)
  {
    BFacets f = new BFacets();
    for (int i = 0; i < pairs.length; i += 2) f.map.put((String)pairs[i], (BObject)pairs[i + 1]);
    return f;
  }

  public BObject get(String key) { return map.get(key); }

  public String gets(String key, String def) { BObject v = map.get(key); return v == null ? def : v.toString(); }

  public String toString() { return map.toString(); }

  private final LinkedHashMap<String, BObject> map = new LinkedHashMap<>();
}
