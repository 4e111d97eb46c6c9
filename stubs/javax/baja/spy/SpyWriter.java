// Stand-in for the station framework (javax.baja.spy): writes a spy page as HTML.
package javax.baja.spy;

import java.io.IOException;
import java.io.Writer;

public class SpyWriter
{
  public SpyWriter(Writer out) { this.out = out; }

  public SpyWriter w(Object s) throws IOException { out.write(String.valueOf(s)); return this; }

  public void startTable(boolean border) throws IOException { w("<table border='" + (border ? 1 : 0) + "'>\n"); }

  public void endTable() throws IOException { w("</table>\n"); }

  public void trTitle(Object title, int span) throws IOException { w("<tr><th colspan='" + span + "'>" + esc(title) + "</th></tr>\n"); }

  public void th(Object s) throws IOException { w("<th>" + esc(s) + "</th>"); }

  public void td(Object s) throws IOException { w("<td>" + esc(s) + "</td>"); }

  private static String esc(Object s) { return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

  private final Writer out;
}
