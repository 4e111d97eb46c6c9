/*
 * Deletes one stored message from the modem by its index using AT+CMGD. It succeeds only if the
 * write, waiting for OK, returns without throwing.
 */
package com.tridium.sms.serial.command;

import com.tridium.sms.util.SmsToolkit;

/**
 * SmsDeleteMessageCommand
 */
public final class SmsDeleteMessageCommand extends SmsCommand
{
  public final boolean doRun()
  {
    boolean success = false;
    try {
      // For index 3 the request is "AT+CMGD=3" followed by CR; the returned response text is not
      // inspected.
      comms.write("AT+CMGD="+id+'\r', OK);
      success = true;
    }
    catch (Exception e) {
      // Any failure is only logged at trace level, and false is returned.
      if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SMSDeleteReadMessages.execute(CommsManager): Failed to delete message on cellular device with id: "+id);
    }

    return success;
  }

  public final String toString()
  {
    return SmsToolkit.getText("smsCommand.deleteMessage");
  }

////////////////////////////////////////////////////////////////
///constructor                                                                             //
////////////////////////////////////////////////////////////////
  public SmsDeleteMessageCommand(ICommsImplementer comms, int messageIndex)
  {
    super(comms);
    initFields();
    this.id = messageIndex;
  }

  private void initFields()
  {
    // Placeholder only; the constructor overwrites it with the given index straight away.
    id = -1;
  }

//fields
  private int id;
}
