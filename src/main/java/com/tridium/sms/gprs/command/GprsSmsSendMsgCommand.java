/*
 * Sends one text message through a GPRS transport. It builds a single "AT+CMGS=" string from the
 * number, the message cut to 140 characters and the write timeout in seconds, separated by '|'. It
 * writes that string and expects "+cmgs:" in the reply. The result is a boolean, and exceptions
 * are logged at trace level only.
 */
package com.tridium.sms.gprs.command;

import com.tridium.sms.gprs.BGprsSmsTransport;
import com.tridium.sms.serial.command.SmsCommand;
import com.tridium.sms.util.SmsToolkit;

import javax.baja.sys.BRelTime;

public final class GprsSmsSendMsgCommand
  extends SmsCommand
{
  private String telephoneNum;
  private String message;

  private final static int MAX_MESSAGE_LENGTH = 140;

  ////////////////////////////////////////////////////////////////
  // SmsCommand
  ////////////////////////////////////////////////////////////////

  /**
   * Send a text message.
   */
  public final boolean doRun()
  {
    // Any other transport type returns false without writing anything.
    if (comms instanceof BGprsSmsTransport) {
      boolean ret = false;
      // Whole seconds only. For example, a 30 s setting puts "|30" at the end of the command, and
      // the write waits up to 32 s.
      int timeout = ((BGprsSmsTransport) comms).getSmsWriteResponseTimeout().getSeconds();
      StringBuffer cmdStr;
      if (message.length() > MAX_MESSAGE_LENGTH) {
        // The field itself is overwritten, so a 150-character message is sent as its first 140
        // characters, on this run and on any later run.
        message = message.substring(0, MAX_MESSAGE_LENGTH);
      }
      try {
        cmdStr = new StringBuffer().append("AT+CMGS=").append(telephoneNum).append('|').append(message).append('|').append(timeout);
        // If write throws, for example because no "+cmgs:" reply arrived in time, ret stays false.
        // ret becomes true only after write returns normally.
        comms.write(cmdStr.toString(), "+cmgs:", BRelTime.makeSeconds(timeout + 2));
        ret = true;
        if ( SmsToolkit.log.isTraceOn() )
        {
          SmsToolkit.log.trace( "GprsSmsSendMsgCommand.execute(CommsManager): We have successfully sent the text message!" );
        }
      } catch (Exception e) {
        if (SmsToolkit.log.isTraceOn()) {
          SmsToolkit.log.trace("GprsSmsSendMsgCommand.execute(CommsManager): Failed to send message through SMS manager");
        }
      }
      return ret;
    } else {
      if (SmsToolkit.log.isTraceOn()) {
        SmsToolkit.log.trace("GprsSmsSendMsgCommand.execute: transport is not gprs transport");
      }
      return false;
    }
  }

  ////////////////////////////////////////////////////////////////
  // Object
  ////////////////////////////////////////////////////////////////

  public final String toString()
  {
    return SmsToolkit.getText("gprsSmsCommand.send");
  }

  ////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////

  private final void initFields()
  {
    telephoneNum = "";
    message = "";
  }

  public GprsSmsSendMsgCommand(final ICommsImplementer comms, final String telephoneNum, final String message)
  {
    super(comms);
    initFields();

    this.telephoneNum = telephoneNum;
    this.message = message;
  }

}
