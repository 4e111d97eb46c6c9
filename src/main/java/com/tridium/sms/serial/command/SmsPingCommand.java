/*
 * Checks that the modem answers by sending a bare AT and waiting for OK. A write that returns
 * without throwing counts as success.
 */
package com.tridium.sms.serial.command;

import com.tridium.sms.util.SmsToolkit;

/**
 * SmsPingCommand
 */
public final class SmsPingCommand extends SmsCommand
{
  public final boolean doRun()
  {
    boolean success = false;
    try {
      comms.write("AT\r", OK);
      success = true;
    }
    catch (Exception e) {
      // The exception is swallowed, so callers only see false.
      if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SMSPingCommand.execute(CommsManager): Failed to send message through SMS manager");
    }

    return success;
  }

  public final String toString()
  {
    return SmsToolkit.getText("smsCommand.ping");
  }

////////////////////////////////////////////////////////////////
///Constructors                                                                     //
////////////////////////////////////////////////////////////////
  public SmsPingCommand(ICommsImplementer comms)
  {
    super(comms);
  }
}
