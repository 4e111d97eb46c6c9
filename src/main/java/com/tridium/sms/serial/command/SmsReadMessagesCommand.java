/*
 * Lists the modem's unread messages with AT+CMGL, parses the response with ParseReadMsgs, and
 * keeps the result for getMessages. Callers run the command first and then read getMessages.
 */
package com.tridium.sms.serial.command;

import com.tridium.sms.BSmsMessage;
import com.tridium.sms.util.ParseReadMsgs;
import com.tridium.sms.util.SmsToolkit;

import javax.baja.sys.BRelTime;

/**
 * SmsReadMessagesCommand
 */
public final class SmsReadMessagesCommand extends SmsCommand
{
  public final boolean doRun()
  {
    boolean success = false;
    try {
      // The REC UNREAD status filter limits the listing to messages not yet read.
      final String command = "AT+CMGL=\"REC UNREAD\"\r";
      // Allows 20000 ms for the whole listing to arrive before the write gives up.
      final String textResponse = comms.write(command, OK, BRelTime.make(20000L));

      smsMessages = ParseReadMsgs.parse(textResponse);
      // parse may return null. This check guards only the trace loop, so in that case getMessages
      // returns null.
      if(smsMessages != null && SmsToolkit.log.isTraceOn()) {
        for(int i = 0; i < smsMessages.length; i++) {
          SmsToolkit.log.trace("*** Read SMS Message ***");
          SmsToolkit.log.trace("Sms Message Id: "+smsMessages[i].getId());
          SmsToolkit.log.trace("Sms Message Phone Number: "+smsMessages[i].getPhoneNumbers());
          SmsToolkit.log.trace("Sms Message Message: "+smsMessages[i].getMessage());
        }
      }

      // Set only after the write and the parse both completed without throwing.
      success = true;
    }
    catch (Exception e) {
      if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SMSReadMessagesCommand.execute(CommsManager): Failed to read messags from GSM device", e);
    }

    return success;
  }

  /**
   * Returns the empty array set at construction until a run's parse succeeds. If a run throws, the
   * previous value is kept.
   */
  public final BSmsMessage[] getMessages()
  {
    return smsMessages;
  }

  public final String toString()
  {
    return SmsToolkit.getText("smsCommand.readMessages");
  }

////////////////////////////////////////////////////////////////
///Constructors                                                                     //
////////////////////////////////////////////////////////////////
  public SmsReadMessagesCommand(ICommsImplementer comms)
  {
    super(comms);
    initFields();
  }

  private void initFields()
  {
    smsMessages = new BSmsMessage[0];
  }

////////////////////////////////////////////////////////////////
///Attributes                                                                       //
////////////////////////////////////////////////////////////////
  private BSmsMessage[] smsMessages;
}
