/*
 * Tests the SMS field editors, each made from the type named in its property's fieldEditor facet.
 * The phone-number editor is loaded, typed into through its first text field and saved back into
 * the same BStatusString. A list holding an invalid number is refused with the localized message.
 * The signal-strength editor shows its value on a 0 to 100 bar, and the service picker, placed
 * under a local workbench shell, lists the station's SmsService.
 */
package com.tridium.sms.ui.fieldeditor;

import static org.junit.Assert.*;

import com.tridium.sms.BSms;
import com.tridium.sms.BSmsService;
import com.tridium.sms.util.SmsToolkit;

import javax.baja.naming.BOrd;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.ui.BProgressBar;
import javax.baja.ui.BTextField;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

import org.junit.Test;

import example.SmsStation;

/** The field editors, made from the fieldEditor facets as the station's editor does. */
public class FieldEditorTest
{
  private static BWbFieldEditor editor(Property prop)
  {
    // The facet holds a type spec, and an instance of that type is the editor.
    return (BWbFieldEditor)Sys.getType(prop.getFacets().gets("fieldEditor", null)).getInstance();
  }

  private static BTextField field(BWbFieldEditor fe)
  {
    return ((BTextField[])fe.getContent().getChildren(BTextField.class))[0];
  }

  @Test
  public void phoneNumbersEditorLoadsTypesSavesAndGoesReadonly() throws Exception
  {
    BWbFieldEditor fe = editor(BSms.phoneNumbers);
    BStatusString value = new BStatusString("+1 555-0100");
    fe.loadValue(value, null);
    BTextField text = field(fe);
    assertEquals("+1 555-0100", text.getText());
    assertFalse(fe.isModified());
    text.type(";5550101");
    assertTrue(fe.isModified());
    // Saving writes the typed text into the loaded value and returns that same object.
    assertSame(value, fe.saveValue(null));
    assertEquals("+1 555-0100;5550101", value.getValue());
    fe.setReadonly(true);
    // Once the editor is read-only, typing changes neither the text nor the modified flag.
    text.type("9");
    assertEquals("+1 555-0100;5550101", text.getText());
    assertFalse(fe.isModified());
  }

  @Test
  public void invalidNumberAmongValidOnesCannotBeSaved() throws Exception
  {
    BWbFieldEditor fe = editor(BSms.phoneNumbers);
    BStatusString value = new BStatusString(SmsStation.PHONE);
    fe.loadValue(value, null);
    field(fe).type(";555x0101;5550102");
    String msg = SmsToolkit.getText("phoneNumberFE.invalidNumberFormat");
    // This guards against the lookup returning the key itself, so the check below compares real
    // message text.
    assertNotEquals("phoneNumberFE.invalidNumberFormat", msg);
    try
    {
      fe.saveValue(null);
      fail("saved an invalid number");
    }
    catch (CannotSaveException e)
    {
      assertEquals(msg, e.getMessage());
    }
    // The refused save leaves the loaded value unchanged.
    assertEquals(SmsStation.PHONE, value.getValue());
  }

  @Test
  public void signalStrengthEditorShowsValueOnBar()
  {
    BWbFieldEditor fe = editor(BSmsService.signalStrength);
    fe.loadValue(new BStatusNumeric(58), null);
    BProgressBar bar = ((BProgressBar[])fe.getContent().getChildren(BProgressBar.class))[0];
    assertEquals(58, bar.getValue(), 0);
    assertEquals(0, bar.getMin(), 0);
    assertEquals(100, bar.getMax(), 0);
  }

  @Test
  public void smsServicePickerListsStationService() throws Exception
  {
    BStation station = SmsStation.build("none");
    station.startComponents();
    try
    {
      BWbShell shell = new BWbShell(BOrd.make("local:"));
      BSmsServiceFE fe = new BSmsServiceFE();
      shell.add("fe", fe);
      BComponent[] list = fe.list();
      assertEquals(1, list.length);
      assertSame(((BComponent)station.get("Services")).get("SmsService"), list[0]);
    }
    finally
    {
      station.stopStation();
    }
  }
}
