// Stand-in for the station framework (javax.baja.workbench): an editor's value cannot be saved.
package javax.baja.workbench;

public class CannotSaveException
  extends Exception
{
  public CannotSaveException(String msg) { super(msg); }
}
