// Stand-in for the station framework (javax.baja.workbench.fieldeditor): an editor of one value. Load,
// save and readonly run the subclass's doLoadValue, doSaveValue and doSetReadonly.
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.ui.BWidget;
import javax.baja.workbench.CannotSaveException;

public abstract class BWbFieldEditor
  extends BWidget
{
  public static final Property content = newProperty(0, new BWidget(), null);
  public static final Action setModified = newAction(0, null);

  protected void setContent(BWidget w) { set(content, w, null); }

  public BWidget getContent() { return (BWidget)get(content); }

  public void doSetModified() { modified = true; }

  public boolean isModified() { return modified; }

  public final void loadValue(BObject value, Context cx)
  {
    this.value = value;
    doLoadValue(value, cx);
    modified = false;
  }

  public final BObject saveValue(Context cx) throws CannotSaveException
  {
    value = doSaveValue(value, cx);
    modified = false;
    return value;
  }

  public final void setReadonly(boolean readonly) { doSetReadonly(readonly); }

  protected abstract void doLoadValue(BObject value, Context cx);

  protected BObject doSaveValue(BObject oldValue, Context cx) throws CannotSaveException { return oldValue; }

  protected void doSetReadonly(boolean readonly) {}

  private volatile BObject value;
  private volatile boolean modified;
}
