// Stand-in for the station framework (javax.baja.sys): a station service with its enabled flag, status
// and fault cause.
package javax.baja.sys;

import javax.baja.license.Feature;
import javax.baja.status.BStatus;

public abstract class BAbstractService
  extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public String getFaultCause() { return getString(faultCause); }

  public abstract Type[] getServiceTypes();

  /** The licence feature the service needs; null when it needs none. */
  public Feature getLicenseFeature() { return null; }

  public void serviceStarted() throws Exception {}
  public void serviceStopped() throws Exception {}

  public boolean isDisabled() { return !getEnabled(); }

  public boolean isFatalFault() { return fatalFault; }

  public void configOk()
  {
    if (fatalFault) return;
    setString(faultCause, "", null);
    setStatus(BStatus.make(getStatus().getBits() & ~BStatus.FAULT));
  }

  public void configFail(String cause)
  {
    setString(faultCause, cause, null);
    setStatus(BStatus.make(getStatus().getBits() | BStatus.FAULT));
  }

  /** The licence step's refusal: the service stays in fault for good. */
  final void fatalFault(String cause)
  {
    configFail(cause);
    fatalFault = true;
  }

  void fwChanged(Property p)
  {
    if (p == enabled)
    {
      int bits = getStatus().getBits();
      setStatus(BStatus.make(getEnabled() ? bits & ~BStatus.DISABLED : bits | BStatus.DISABLED));
    }
  }

  private volatile boolean fatalFault;
}
