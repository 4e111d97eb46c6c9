// Stand-in for the station framework (javax.baja.util): a text whose %a.b% scripts are resolved against a
// target, slot by slot (facets by key); %% gives %. A script that does not resolve is left as it is.
package javax.baja.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

public final class BFormat
  extends BSimple
{
  public static BFormat make(String pattern) { return new BFormat(pattern); }

  private BFormat(String pattern) { this.pattern = pattern; }

  public String format(Object target) { return format(target, null); }

  public String format(Object target, Context cx)
  {
    Matcher m = SCRIPT.matcher(pattern);
    StringBuilder s = new StringBuilder();
    while (m.find()) m.appendReplacement(s, Matcher.quoteReplacement(resolve(target, m.group(1))));
    m.appendTail(s);
    return s.toString();
  }

  private static String resolve(Object target, String path)
  {
    if (path.isEmpty()) return "%";
    Object cur = target;
    for (String name : path.split("\\."))
    {
      if (cur instanceof BComplex) cur = ((BComplex)cur).get(name);
      else if (cur instanceof BFacets) cur = ((BFacets)cur).get(name);
      else cur = null;
      if (cur == null) return "%" + path + "%";
    }
    return cur.toString();
  }

  public String toString() { return pattern; }

  private final String pattern;
  private static final Pattern SCRIPT = Pattern.compile("%([^%]*)%");
}
