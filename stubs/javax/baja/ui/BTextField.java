// Stand-in for the station framework (javax.baja.ui): a one-line text field.
package javax.baja.ui;

import javax.baja.ui.text.BTextEditor;

public class BTextField
  extends BTextEditor
{
  public BTextField(String text, int columns, boolean editable)
  {
    setText(text);
    setEditable(editable);
  }
}
