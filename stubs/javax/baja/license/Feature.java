// Stand-in for the station framework (javax.baja.license): a licensed feature.
package javax.baja.license;

public interface Feature
{
  String getVendor();
  String getName();
}
