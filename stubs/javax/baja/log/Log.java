// Stand-in for the station framework (javax.baja.log): a named log on standard error. Trace is on for
// the logs named in the system property log.trace (comma-separated).
package javax.baja.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Log
{
  public static Log getLog(String name) { return logs.computeIfAbsent(name, Log::new); }

  private Log(String name)
  {
    this.name = name;
    this.traceOn = ("," + System.getProperty("log.trace", "") + ",").contains("," + name + ",");
  }

  public boolean isTraceOn() { return traceOn; }

  public void trace(String msg) { if (traceOn) print("TRACE", msg, null); }
  public void trace(String msg, Throwable t) { if (traceOn) print("TRACE", msg, t); }
  public void warning(String msg) { print("WARNING", msg, null); }
  public void error(String msg) { print("ERROR", msg, null); }
  public void error(String msg, Throwable t) { print("ERROR", msg, t); }

  private void print(String level, String msg, Throwable t)
  {
    System.err.println("[" + name + "] " + level + ": " + msg + (t == null ? "" : " (" + t + ")"));
  }

  private final String name;
  private final boolean traceOn;
  private static final Map<String, Log> logs = new ConcurrentHashMap<>();
}
