/*
 * Base type for modem AT commands. Each subclass implements doRun against an ICommsImplementer and
 * reports success as a boolean. Callers use run, which locks the comms object so commands started
 * through run on the same device execute one at a time.
 */
package com.tridium.sms.serial.command;

import javax.baja.sys.BRelTime;

/**
 * SmsCommand
 */
public abstract class SmsCommand
{
////////////////////////////////////////////////////////////////
///costructors                                                                            //
////////////////////////////////////////////////////////////////
  public SmsCommand(ICommsImplementer comms)
  {
    initFields();
    this.comms = comms;
  }

  private void initFields()
  {
    comms = null;
  }

  ////////////////////////////////////////////////////////////////
///Methods
////////////////////////////////////////////////////////////////
  public final boolean run()
  {
    // Locks the shared comms object rather than this command, so separate command instances on one
    // device still take turns.
    synchronized(comms) {
      return doRun();
    }
  }

  protected abstract boolean doRun();

//////////////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////////////
  protected ICommsImplementer comms;

  public interface ICommsImplementer
  {
    /**
     * Takes the request text and the token expected to end the response. Every command here treats
     * a thrown exception as failure.
     */
    String write(String request, String endToken) throws Exception;
    String write(String request, String endToken, BRelTime timeOut) throws Exception;
  }

////////////////////////////////////////////////////////////////
///Constants                                                                           //
////////////////////////////////////////////////////////////////
  public static final String OK = "OK\r\n";

}
