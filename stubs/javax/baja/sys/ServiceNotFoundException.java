// Stand-in for the station framework (javax.baja.sys): no running service of the type asked for.
package javax.baja.sys;

public class ServiceNotFoundException
  extends RuntimeException
{
  public ServiceNotFoundException(String type) { super(type); }
}
