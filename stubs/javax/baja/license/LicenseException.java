// Stand-in for the station framework (javax.baja.license): a refused licence.
package javax.baja.license;

public class LicenseException
  extends RuntimeException
{
  public LicenseException(String msg) { super(msg); }
}
