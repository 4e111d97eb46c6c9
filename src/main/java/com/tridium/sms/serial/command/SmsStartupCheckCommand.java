/*
 * Prepares the modem for text-mode SMS by sending AT commands in a fixed order. Only ATE0, ATV1
 * and the final AT must succeed; failures of the other steps are ignored or only logged. The
 * method returns true once the final AT gets OK.
 */
package com.tridium.sms.serial.command;

import com.tridium.sms.util.SmsToolkit;

import javax.baja.sys.BRelTime;

/**
 * SmsStartupCheckCommand
 */
public final class SmsStartupCheckCommand extends SmsCommand
{
  /**
   * When this command is run, it sends the startup settings to the phone
   */
  public final boolean doRun()
  {
    boolean success = false;
    try {
      // AT+CMGF=1 selects SMS text mode; a failure here is silently ignored.
      try{ comms.write("AT+CMGF=1\r", OK); }catch(Exception e){ /*ignore*/ }

      // Allows 2000 ms for the first answer; a failure is logged and setup continues.
      try{ comms.write("AT\r", OK, BRelTime.make(2000L)); }
      catch(Exception e){ if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("Initial device AT failed");  }

      // ATE0 turns off command echo and ATV1 selects word result codes such as "OK". A failure of
      // either jumps to the outer catch and returns false.
      comms.write("ATE0\r", OK);
      comms.write("ATV1\r", OK);
      try {
        // Sets the text-mode SMS parameters; a failure is only logged.
        comms.write("AT+CSMP=17,255,0,0\r", OK);
      }
      catch (Exception e) {  //response should be OK
        if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SMSStartupCheckCommand.execute(CommsManager): +CSMP not supported on phone! Check to see if SIM card is inserted in GSM device!");
      }
      try {
        // Selects the GSM character set; a failure is only logged.
        comms.write("AT+CSCS=\"GSM\"\r", OK);
      }
      catch (Exception e) {
        if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SMSStartupCheckCommand.execute(CommsManager): +CSCS not supported on phone!");
      }

      try {
        // AT&W stores the current settings in the modem's profile.
        comms.write("AT&W\r", OK);
      }
      catch (Exception e) {
        if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SMSStartupCheckCommand.execute(CommsManager): AT&W not supported on phone!");
      }


      // Pauses one second before the final check; an interrupt only logs and continues.
      try { Thread.sleep(1000); } catch (InterruptedException e) {
        if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SMSStartupCheckCommand.execute(CommsManager): AT&W not supported on phone!");
      }

      //this will ensure key modes were set...
      comms.write("AT\r", OK);
      // Reached only when the final AT returned without throwing.
      success = true;
      if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SMSStartupCheckCommand.execute(CommsManager): Start up completed and ok!");
    }
    catch (Exception e) {
      if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SMSStartupCheckCommand.execute(CommsManager): Failed to send message through SMS manager");
    }

    return success;
  }

  public final String toString()
  {
    return SmsToolkit.getText("smsCommand.startup");
  }

////////////////////////////////////////////////////////////////
///Constructors                                                                     //
////////////////////////////////////////////////////////////////
  public SmsStartupCheckCommand(ICommsImplementer comms)
  {
    super(comms);
  }
}
