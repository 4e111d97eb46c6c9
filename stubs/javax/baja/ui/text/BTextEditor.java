// Stand-in for the station framework (javax.baja.ui.text): an editable text widget; typing into it fires
// textModified.
package javax.baja.ui.text;

import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;

public class BTextEditor
  extends BWidget
{
  public static final Topic textModified = newTopic(0, null);

  public String getText() { return text; }

  public void setText(String text) { this.text = text; }

  public void setEditable(boolean editable) { this.editable = editable; }

  /** The user types the text at the end of the field; ignored when the field is not editable. */
  public void type(String typed)
  {
    if (!editable) return;
    text = text + typed;
    fire(textModified, null, null);
  }

  private volatile String text = "";
  private volatile boolean editable = true;
}
