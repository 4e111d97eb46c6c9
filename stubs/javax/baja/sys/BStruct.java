// Stand-in for the station framework (javax.baja.sys): a complex value with no lifecycle.
package javax.baja.sys;

public abstract class BStruct
  extends BComplex
{
}
