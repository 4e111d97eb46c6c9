// Stand-in for the station framework (javax.baja.sys): thrown when a stopped component is asked to work.
package javax.baja.sys;

public class NotRunningException
  extends RuntimeException
{
  public NotRunningException() { super("Not running"); }
}
