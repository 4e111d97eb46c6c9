/*
 * Edits a text value holding semicolon-separated phone numbers in a single text field. Loading
 * copies the value's text into the field, and edits mark the editor modified through a link.
 * Saving checks every entry with SmsToolkit.isValidPhoneNumber, then writes the text back into the
 * existing BStatusString or as a new BString.
 */
package com.tridium.sms.ui.fieldeditor;

import com.tridium.sms.util.SmsToolkit;

import javax.baja.status.BStatusString;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.TextUtil;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BPhoneNumbersFE edits a semicolon separated list of phone numbers.
 */

public class BPhoneNumbersFE
  extends BWbFieldEditor
{

////////////////////////////////////////////////////////////////
// Module
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPhoneNumbersFE.class);
  
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////  

    public BPhoneNumbersFE()
    {
        initFields();

        BFlowPane pane = new BFlowPane (BHalign.left);
      
        pane.add(null, phoneNumbers);
        setContent(pane);

        // Links the field's textModified event to setModified, so typing flags the editor as
        // changed.
        linkTo("lk0", phoneNumbers, BTextEditor.textModified, setModified);
    }

////////////////////////////////////////////////////////////////
// WbFeildEditor Implementation
////////////////////////////////////////////////////////////////
    protected void doSetReadonly( boolean b )
    {
        phoneNumbers.setEditable(!b);
    }

    protected void doLoadValue( BObject obj, Context cx )
    {
        // A BStatusString contributes only its string value; any other value is shown through
        // toString().
        if( obj instanceof BStatusString)
          phoneNumbers.setText(((BStatusString)obj).getValue() );
        else
          phoneNumbers.setText(obj.toString() );
    }

    protected BObject doSaveValue( BObject oldValue, Context cx )   
         throws CannotSaveException
    {
        String numbers = phoneNumbers.getText();

        // Empty text skips validation and is saved as an empty value.
        if( numbers.length() > 0 )
        {
          String [] list = TextUtil.split(numbers,';');
    
          for(int i =0; i < list.length; i++)
          {
            // An entry passes once spaces, dashes, periods, parentheses and commas are stripped
            // and what remains is digits with an optional leading '+'. For example "+1 (555)
            // 123-4567;555.0100" saves, while "555;abc" throws before oldValue is touched.
            if(!SmsToolkit.isValidPhoneNumber(list[i]) )
            {
              throw new CannotSaveException( SmsToolkit.getText("phoneNumberFE.invalidNumberFormat"));
            }
          }
        }
    
        // An existing BStatusString is updated in place and returned, leaving its status as it
        // was; any other old value is replaced by a new BString.
        if( oldValue instanceof BStatusString)
        {
          ((BStatusString)oldValue).setValue(numbers);
          return oldValue;
        }
    
        return BString.make(numbers);
    }

////////////////////////////////////////////////////////////////
// Field Initialization
////////////////////////////////////////////////////////////////
   private void initFields()
   {
     phoneNumbers   = new BTextField("",45,true);
   }
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
    private BTextField    phoneNumbers;
}
