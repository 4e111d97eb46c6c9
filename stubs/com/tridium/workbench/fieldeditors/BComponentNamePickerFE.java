// Stand-in for the station framework (com.tridium.workbench.fieldeditors): an editor that picks a
// component by name from those that list() offers.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public abstract class BComponentNamePickerFE
  extends BWbFieldEditor
{
  /** The components to pick from. */
  public abstract BComponent[] list() throws Exception;

  protected void doLoadValue(BObject value, Context cx) { name = value.toString(); }

  protected BObject doSaveValue(BObject oldValue, Context cx) { return BString.make(name); }

  private String name = "";
}
