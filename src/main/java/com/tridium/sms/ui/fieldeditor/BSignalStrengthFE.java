/*
 * Shows a numeric signal strength as a left-aligned progress bar on a 0 to 100 scale. The
 * constructor builds the bar and places it in the content pane, and doLoadValue copies each loaded
 * value into it.
 */
package com.tridium.sms.ui.fieldeditor;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BProgressBar;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BSignalStrengthFE is an FE to view Cellular Signal Strength as a progress bar.
 */

public class BSignalStrengthFE
  extends BWbFieldEditor
{

////////////////////////////////////////////////////////////////
// Module
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSignalStrengthFE.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////  

  public BSignalStrengthFE()
  {
    initFields();
    
    BFlowPane pane = new BFlowPane (BHalign.left);
      
    pane.add(null, strength);
    setContent(pane);

  }
  
////////////////////////////////////////////////////////////////
// Field Initialization
////////////////////////////////////////////////////////////////
   
   private void initFields()
   {
     // The bar spans 0 to 100, so a loaded value is drawn as its position within that range.
     strength  = new BProgressBar (0.0,100.0);
   }

////////////////////////////////////////////////////////////////
// WbFeildEditor Implementation
////////////////////////////////////////////////////////////////

  protected void doLoadValue( BObject obj, Context cx )
  {
    // The value must be a BStatusNumeric; any other type fails this cast with ClassCastException.
    BStatusNumeric signal = (BStatusNumeric)obj;
       
    // Only the numeric value is shown; the status part is not displayed.
    strength.setValue(signal.getValue());
  }
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BProgressBar strength;
  
}
