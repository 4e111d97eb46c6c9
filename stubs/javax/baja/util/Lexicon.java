// Stand-in for the station framework (javax.baja.util): a module's texts by key, read from the
// module's <name>/lexicon.properties resource. A missing key gives the key itself.
package javax.baja.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.baja.sys.Sys;

public final class Lexicon
{
  public static Lexicon make(Class<?> cls)
  {
    Properties texts = new Properties();
    Properties module = Sys.getModule(cls);
    if (module != null)
    {
      try (InputStream in = cls.getClassLoader().getResourceAsStream(module.getProperty("name") + "/lexicon.properties"))
      {
        if (in != null) texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      }
      catch (java.io.IOException e) { throw new IllegalStateException(e); }
    }
    return new Lexicon(texts);
  }

  private Lexicon(Properties texts) { this.texts = texts; }

  public String getText(String key) { return texts.getProperty(key, key); }

  private final Properties texts;
}
