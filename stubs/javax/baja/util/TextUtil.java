// Stand-in for the station framework (javax.baja.util): string helpers.
package javax.baja.util;

public final class TextUtil
{
  public static String replace(String s, String from, String to) { return s.replace(from, to); }

  /** The pieces between the separators, empty ones included. */
  public static String[] split(String s, char sep) { return s.split(java.util.regex.Pattern.quote(String.valueOf(sep)), -1); }

  /** The trimmed pieces; an empty or blank text gives none. */
  public static String[] splitAndTrim(String s, char sep)
  {
    if (s.trim().isEmpty()) return new String[0];
    String[] a = split(s, sep);
    for (int i = 0; i < a.length; i++) a[i] = a[i].trim();
    return a;
  }
}
