// Stand-in for the station framework (javax.baja.license): the licence manager. This stand-in holds no
// licence, so it refuses every feature.
package javax.baja.license;

public final class LicenseManager
{
  public Feature getFeature(String vendor, String name)
  {
    throw new LicenseException("Feature not licensed: " + vendor + ":" + name);
  }
}
